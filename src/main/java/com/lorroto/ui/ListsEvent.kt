package com.lorroto.ui

/** One-shot things the Lists screen wants to do. */
sealed class ListsEvent {
    data class ShowSnackbar(val message: String) : ListsEvent()
    /**
     * Tells the Lists screen to sign the user out; sent on HTTP 401.
     */
    object SignOut : ListsEvent()
}
