/*
 * Collects chore-management events one at a time, showing each message in a snackbar or calling
 * the sign-out callback.
 */
package com.lorroto.ui

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

/** Handles [ChoreManagementEvent]s: shows snackbar messages and signs out. */
internal class ChoreEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val onSignOut: () -> Unit,
) : FlowCollector<ChoreManagementEvent> {
    /**
     * showSnackbar suspends until the snackbar is dismissed, so a later event, including SignOut,
     * waits until that snackbar ends.
     */
    override suspend fun emit(value: ChoreManagementEvent) {
        when (value) {
            is ChoreManagementEvent.ShowSnackbar -> snackbarHostState.showSnackbar(value.message)
            is ChoreManagementEvent.SignOut -> onSignOut()
        }
    }
}
