package com.lorroto.ui

/** One-off events; the UI shows a snackbar or signs out. */
sealed class RewardsEvent {
    data class ShowSnackbar(val message: String) : RewardsEvent()
    /**
     * Carries no data, so one shared instance serves every sign-out.
     */
    object SignOut : RewardsEvent()
}
