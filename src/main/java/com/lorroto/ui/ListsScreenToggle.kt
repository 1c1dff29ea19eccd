/*
 * Wraps the view model as a per-item toggle callback for list rows.
 */
package com.lorroto.ui

import com.lorroto.data.model.ListItemDto

/**
 * Forwards to [ListsViewModel.toggle].
 */
internal class ListsScreenToggle(private val viewModel: ListsViewModel) : (ListItemDto) -> Unit {
    override fun invoke(item: ListItemDto) {
        viewModel.toggle(item)
    }
}
