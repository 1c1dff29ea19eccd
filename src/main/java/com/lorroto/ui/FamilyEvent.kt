package com.lorroto.ui

/**
 * One-shot events for the Family tab: sign-out, account deletion and snackbar messages.
 */
sealed class FamilyEvent {
    object SignOut : FamilyEvent()
    object AccountDeleted : FamilyEvent()
    /**
     * Data class, so equal messages make equal events.
     */
    data class ShowSnackbar(val message: String) : FamilyEvent()
}
