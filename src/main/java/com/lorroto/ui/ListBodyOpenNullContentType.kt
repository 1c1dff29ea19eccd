package com.lorroto.ui

import com.lorroto.data.model.ListItemDto

// Default contentType for LazyListScope.items: every item has no content type.
object ListBodyOpenNullContentType : (ListItemDto) -> Any? {
    /**
     * Returning null for every item gives all rows one shared content type.
     */
    override fun invoke(item: ListItemDto): Any? = null
}
