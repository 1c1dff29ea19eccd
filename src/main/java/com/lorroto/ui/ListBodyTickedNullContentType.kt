package com.lorroto.ui

import com.lorroto.data.model.ListItemDto

/**
 * Behaves like ListBodyOpenNullContentType: null for every item, whatever it holds.
 */
object ListBodyTickedNullContentType : (ListItemDto) -> Any? {
    override fun invoke(item: ListItemDto): Any? = null
}
