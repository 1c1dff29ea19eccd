package com.lorroto.ui

/**
 * One-shot events emitted for the setup screen.
 */
sealed class SetupEvent {
    /** Ask the app to refresh its shared family-member list. */
    object MembersChanged : SetupEvent()
    /** A transient message to show as a snackbar. */
    data class ShowSnackbar(val message: String) : SetupEvent()
    /** The stored session is no longer accepted — sign out. */
    object SignOut : SetupEvent()
}
