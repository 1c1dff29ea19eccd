/*
 * One-shot leaderboard UI events: show a snackbar message, or sign out.
 */
package com.lorroto.ui

sealed class LeaderboardEvent {
    data class ShowSnackbar(val message: String) : LeaderboardEvent()
    object SignOut : LeaderboardEvent()
}
