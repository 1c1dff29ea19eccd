/*
 * One-shot chore-management UI events: snackbar text or sign-out.
 */
package com.lorroto.ui

sealed class ChoreManagementEvent {
    data class ShowSnackbar(val message: String) : ChoreManagementEvent()
    object SignOut : ChoreManagementEvent()
}
