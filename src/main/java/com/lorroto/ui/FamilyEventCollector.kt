/*
 * Routes each FamilyEvent to the UI: messages show in the snackbar host, while sign-out and
 * account deletion both run the same sign-out callback.
 */
package com.lorroto.ui

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/** Collects family shell events. */
internal class FamilyEventCollector(
  private val snackbarHostState: SnackbarHostState,
  private val onSignOut: () -> Unit,
) : FlowCollector<FamilyEvent> {
  override suspend fun emit(value: FamilyEvent) {
    // showSnackbar suspends until the snackbar is dismissed, so later events wait behind it.
    when (value) {
      is FamilyEvent.ShowSnackbar -> snackbarHostState.showSnackbar(value.message)
      is FamilyEvent.SignOut -> onSignOut()
      is FamilyEvent.AccountDeleted -> onSignOut()
    }
  }
}
