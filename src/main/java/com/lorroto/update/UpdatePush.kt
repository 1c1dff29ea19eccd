/*
 * Turns an app-update data message into a low-importance notification whose tap brings
 * MainActivity forward with a check-update extra. The version code gates everything, the name is
 * only display text, and one fixed id ties the notification and its PendingIntent together so each
 * new push replaces the last.
 */
package com.lorroto.update

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.lorroto.BuildConfig
import com.lorroto.MainActivity
import com.lorroto.R

private const val UPDATE_CHANNEL_ID = "lorroto_updates"
/**
 * Also used as the PendingIntent request code, so repeated pushes reuse one PendingIntent slot.
 */
private const val UPDATE_NOTIFICATION_ID = 4242

/**
 * App-update push: a data message carrying the new build's version.
 *
 * Only versions with a code above this build's [BuildConfig.VERSION_CODE] are announced; the
 * notification opens [MainActivity] with [UpdateRequests.EXTRA_CHECK_UPDATE] set.
 */
internal fun onAppUpdatePush(context: Context, data: Map<String, String>) {
    // A missing or non-numeric code drops the message silently.
    val code = data["version_code"]?.toIntOrNull() ?: return
    // This build's own code is ignored; a higher one is announced.
    if (code <= BuildConfig.VERSION_CODE) return
    // A blank or absent name falls back to the code, e.g. "Version 140".
    val name = data["version_name"]?.takeIf { it.isNotBlank() } ?: code.toString()

    val mgr = context.getSystemService(NotificationManager::class.java)
    // The channel is created only on the first push; later pushes reuse it.
    if (mgr.getNotificationChannel(UPDATE_CHANNEL_ID) == null) {
        mgr.createNotificationChannel(
            NotificationChannel(UPDATE_CHANNEL_ID, "App updates", NotificationManager.IMPORTANCE_LOW))
    }
    val open = Intent(context, MainActivity::class.java).apply {
        // Reuses a running MainActivity at the top of its task instead of stacking a new one.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        putExtra(UpdateRequests.EXTRA_CHECK_UPDATE, true)
    }
    // FLAG_UPDATE_CURRENT replaces the extras of an earlier identical PendingIntent with those of
    // this intent.
    val tap = PendingIntent.getActivity(context, UPDATE_NOTIFICATION_ID, open,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    val n = NotificationCompat.Builder(context, UPDATE_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_stat_lorroto)
        .setColor(ContextCompat.getColor(context, R.color.notification_accent))
        .setContentTitle("Kindash update ready")
        .setContentText("Version $name is available. Tap to download it.")
        .setAutoCancel(true)
        .setContentIntent(tap)
        .build()
    mgr.notify(UPDATE_NOTIFICATION_ID, n)
}
