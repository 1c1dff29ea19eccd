package com.lorroto.ui

import com.lorroto.data.model.ListItemDto

/**
 * Behaves like ListBodyNullKeyA: null for every item, whatever it holds.
 */
object ListBodyNullKeyB : (ListItemDto) -> Any? {
    override fun invoke(item: ListItemDto): Any? = null
}
