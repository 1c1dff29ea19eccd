package com.lorroto.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects one-shot [ManageRewardsEvent]s for [ManageRewardsScreen] and dispatches them:
 * snackbar messages go to [snackbarHostState], sign-out requests to [onSignOut].
 */
internal class ManageRewardsEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val onSignOut: () -> Unit,
) : FlowCollector<ManageRewardsEvent> {
    /**
     * showSnackbar suspends until the snackbar is dismissed, so later events, including SignOut,
     * wait until it closes.
     */
    override suspend fun emit(event: ManageRewardsEvent) {
        when (event) {
            is ManageRewardsEvent.ShowSnackbar -> snackbarHostState.showSnackbar(event.message)
            is ManageRewardsEvent.SignOut -> onSignOut()
        }
    }
}
