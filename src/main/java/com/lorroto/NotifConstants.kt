/*
 * Keys for the notification channel and the launch-intent screen extra.
 */
package com.lorroto

internal const val NOTIF_CHANNEL_ID = "lorroto_default"
internal const val NOTIF_SCREEN_EXTRA = "notif_screen"
