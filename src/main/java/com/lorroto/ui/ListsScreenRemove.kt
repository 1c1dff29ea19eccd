/*
 * Item-removal callback that hands each item straight to the view model's remove.
 */
package com.lorroto.ui

import com.lorroto.data.model.ListItemDto

internal class ListsScreenRemove(private val viewModel: ListsViewModel) : (ListItemDto) -> Unit {
    override fun invoke(item: ListItemDto) {
        viewModel.remove(item)
    }
}
