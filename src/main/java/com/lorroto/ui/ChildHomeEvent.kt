package com.lorroto.ui

/** One-shot things the Home screen wants to do. */
sealed class ChildHomeEvent {
    data class ShowSnackbar(val message: String) : ChildHomeEvent()
    /**
     * Asks the Home screen to sign the user out.
     */
    object SignOut : ChildHomeEvent()
}
