/*
 * Renders one ticked-list row by looking up the item at the index and handing it, with the toggle,
 * edit and remove callbacks, to ItemRow.
 */
package com.lorroto.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lorroto.data.model.ListItemDto

class ListBodyTickedItemContent(
    private val items: List<ListItemDto>,
    private val onToggle: (ListItemDto) -> Unit,
    private val onEdit: (ListItemDto) -> Unit,
    private val onRemove: (ListItemDto) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws.
        val item = items[index]
        ItemRow(item, onToggle, onEdit, onRemove)
    }
}
