/*
 * Closed set of events carrying a message, a new balance, or sign-out.
 */
package com.lorroto.ui

sealed class PointsEvent {
    data class Message(val text: String) : PointsEvent()
    data class Adjusted(val balance: Int) : PointsEvent()
    object SignOut : PointsEvent()
}
