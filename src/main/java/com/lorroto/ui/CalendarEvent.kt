package com.lorroto.ui

/** One-shot things the Calendar screen wants to do. */
sealed class CalendarEvent {
    data class ShowSnackbar(val message: String) : CalendarEvent()
    /**
     * Tells the Calendar screen to sign the user out; sent on HTTP 401.
     */
    object SignOut : CalendarEvent()
}
