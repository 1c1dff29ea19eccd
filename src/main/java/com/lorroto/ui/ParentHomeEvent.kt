/*
 * One-shot events for the parent home screen: a snackbar message or sign-out.
 */
package com.lorroto.ui

sealed class ParentHomeEvent {
    data class ShowSnackbar(val message: String) : ParentHomeEvent()
    object SignOut : ParentHomeEvent()
}
