package com.lorroto.ui

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that routes [ListsEvent]s to the snackbar host or the sign-out
 * callback.
 */
internal class ListsScreenEventCollector(
    private val snackbar: SnackbarHostState,
    private val onSignOut: () -> Unit,
) : FlowCollector<ListsEvent> {
    override suspend fun emit(event: ListsEvent) {
        // showSnackbar suspends until the snackbar is dismissed, so later events wait behind it.
        when (event) {
            is ListsEvent.ShowSnackbar -> snackbar.showSnackbar(event.message)
            ListsEvent.SignOut -> onSignOut()
        }
    }
}
