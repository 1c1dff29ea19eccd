/*
 * Maps a lazy-list index to its item's content type via the given function.
 */
package com.lorroto.ui

import com.lorroto.data.model.ListItemDto

class ListBodyOpenItemsType(
    private val contentType: (ListItemDto) -> Any?,
    private val items: List<ListItemDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
