/*
 * Maps a lazy-list index to the key chosen for the item there.
 */
package com.lorroto.ui

import com.lorroto.data.model.ListItemDto

class ListBodyOpenItemsKey(
    private val key: (ListItemDto) -> Any,
    private val items: List<ListItemDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
