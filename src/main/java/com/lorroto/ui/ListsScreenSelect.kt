package com.lorroto.ui

/**
 * [ListsScreen]'s list selection callback; forwards to [ListsViewModel.select].
 */
internal class ListsScreenSelect(private val viewModel: ListsViewModel) : (Int) -> Unit {
    /**
     * The id passes straight through to select; this class adds no check.
     */
    override fun invoke(id: Int) {
        viewModel.select(id)
    }
}
