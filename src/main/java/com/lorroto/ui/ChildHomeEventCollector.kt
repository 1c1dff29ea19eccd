/*
 * Turns each child-home event into UI work: a snackbar event suspends in showSnackbar until it is
 * dismissed, which delays the next emission, and sign-out calls the supplied callback.
 */
package com.lorroto.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class ChildHomeEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val onSignOut: () -> Unit
) : FlowCollector<ChildHomeEvent> {
    override suspend fun emit(value: ChildHomeEvent) {
        when (value) {
            is ChildHomeEvent.ShowSnackbar ->
                snackbarHostState.showSnackbar(value.message)
            is ChildHomeEvent.SignOut ->
                onSignOut()
        }
    }
}
