/*
 * Covers push handling and the update offer. A new push token is checked to be registered on the
 * server for the signed-in parent with platform android. An update push must post a notification,
 * and launching that notification's intent must open the forced update offer even though that
 * build counts as dismissed; Download opens the browser on the build's download address. A normal
 * launch with the dismissed set cleared must offer the newer build, and Later must add its code
 * back to the dismissed set.
 */
package com.lorroto

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import com.lorroto.update.UpdateRequests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.push.FcmStandIn

/** Jobs 5–6: push token and app-update push, the update offer. */
@OptIn(ExperimentalTestApi::class)
class PushAndUpdateTest : AppTest() {
    @Test fun newPushTokenIsRegistered() {
        val pat = member(family(), "Pat", "parent", "pat@gmail.com")
        signIn("pat@gmail.com")
        FcmStandIn.deliverToken("push-2")
        // single fails unless the token was registered exactly once.
        val device = server.state.devices.single { it.token == "push-2" }
        assertEquals("push-2" to "android", device.token to device.platform)
        assertSame(pat, device.member)
    }

    @Test fun updatePushOpensForcedOfferAndDownloadOpensBrowser() {
        FcmStandIn.deliverMessage(mapOf("version_code" to "140", "version_name" to "0.2.140"))
        // single: the push must post exactly one notification.
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Version 0.2.140 is available. Tap to download it.", n.extras.getString(Notification.EXTRA_TEXT))
        // 135 counts as dismissed (AppTest); the notification's check_update offers it anyway.
        launch(shadowOf(n.contentIntent).savedIntent)
        waitFor("Update available")
        tap("Download")
        // Download starts an activity instead of showing something in the app, so the started
        // intent is read from the shadow.
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The address names 0.2.135, not the pushed 0.2.140.
        assertEquals("https://apps.example/chores/download/android/kindash-0.2.135.apk", browser.dataString)
        compose.waitUntilDoesNotExist(hasText("Update available"))
    }

    @Test fun newerBuildIsOfferedAndLaterDismissesIt() {
        // Cleared first so that 135 is offered on this launch.
        UpdateRequests.dismissed.clear()
        launch()
        waitFor("Kindash 0.2.135 is ready", substring = true)
        tap("Later")
        compose.waitUntilDoesNotExist(hasText("Update available"))
        assertTrue(135 in UpdateRequests.dismissed)
    }
}
