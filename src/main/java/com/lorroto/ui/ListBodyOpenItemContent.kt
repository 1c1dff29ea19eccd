package com.lorroto.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lorroto.data.model.ListItemDto

// Item content for LazyListScope.items: renders an ItemRow for the item at the
// given index, skipping when neither the scope nor the index changed.
class ListBodyOpenItemContent(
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
        val item = items[index]
        ItemRow(item, onToggle, onEdit, onRemove)
    }
}
