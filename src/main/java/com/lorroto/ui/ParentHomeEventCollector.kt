/*
 * Consumes parent-home events from a flow. A snackbar event shows its message and suspends until
 * the snackbar is dismissed, so the next event waits. A sign-out event runs the given callback.
 */
package com.lorroto.ui

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

internal class ParentHomeEventCollector(
    private val snackbarState: SnackbarHostState,
    private val onSignOut: () -> Unit,
) : FlowCollector<ParentHomeEvent> {
    override suspend fun emit(value: ParentHomeEvent) {
        when (value) {
            is ParentHomeEvent.ShowSnackbar -> snackbarState.showSnackbar(value.message)
            is ParentHomeEvent.SignOut -> onSignOut()
        }
    }
}
