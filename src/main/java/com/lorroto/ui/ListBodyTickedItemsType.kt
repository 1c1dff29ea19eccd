package com.lorroto.ui

import com.lorroto.data.model.ListItemDto

class ListBodyTickedItemsType(
    private val contentType: (ListItemDto) -> Any?,
    private val items: List<ListItemDto>,
) : (Int) -> Any? {
    /**
     * Same lookup as ListBodyOpenItemsType; out-of-range indices throw.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
