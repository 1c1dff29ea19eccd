/*
 * Routes each SetupEvent from a flow: messages show as snackbars, sign-out runs the callback, and
 * member changes make the FamilyViewModel reload.
 */
package com.lorroto.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/** Collects setup events and reloads family state as needed. */
internal class SetupEventCollector(
  private val snackbarHostState: SnackbarHostState,
  private val onSignOut: () -> Unit,
  private val vm: FamilyViewModel,
) : FlowCollector<SetupEvent> {
  override suspend fun emit(value: SetupEvent) {
    // A shown snackbar suspends emit until dismissed, delaying any reload queued after it.
    when (value) {
      is SetupEvent.ShowSnackbar -> snackbarHostState.showSnackbar(value.message)
      is SetupEvent.SignOut -> onSignOut()
      is SetupEvent.MembersChanged -> vm.load()
    }
  }
}
