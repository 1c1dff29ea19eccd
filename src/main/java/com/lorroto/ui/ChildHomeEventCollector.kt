package com.lorroto.ui

internal class ChildHomeEventCollector(
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
    private val onSignOut: () -> Unit
) : kotlinx.coroutines.flow.FlowCollector<ChildHomeEvent> {
    /**
     * showSnackbar suspends until the snackbar is dismissed, so later events wait behind it.
     */
    override suspend fun emit(value: ChildHomeEvent) {
        when (value) {
            is ChildHomeEvent.ShowSnackbar ->
                snackbarHostState.showSnackbar(value.message)
            is ChildHomeEvent.SignOut ->
                onSignOut()
        }
    }
}
