package com.lorroto.ui

/**
 * Events for the rewards-management UI to react to (snackbars + sign-out).
 */
sealed class ManageRewardsEvent {
    data class ShowSnackbar(val message: String) : ManageRewardsEvent()
    /**
     * Carries no data, so one shared instance serves every sign-out.
     */
    object SignOut : ManageRewardsEvent()
}
