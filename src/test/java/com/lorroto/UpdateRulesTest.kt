/*
 * Checks two update rules against a current version of 134. newerBuild reads the server's JSON and
 * returns the build only when its version code is above the given one and its download address
 * uses https; a lower or equal code, a plain-http address or a body that isn't JSON gives null.
 * onAppUpdatePush posts a notification only for a numeric version code above 134, and a blank
 * version name makes the text use the code instead.
 */
package com.lorroto

import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.lorroto.update.newerBuild
import com.lorroto.update.onAppUpdatePush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** newerBuild and onAppUpdatePush's gate on the version code. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class UpdateRulesTest {
    @Test fun newerBuildKeepsOnlyNewerHttpsBuilds() {
        val url = "https://apps.example/k.apk"
        assertEquals(135, newerBuild("""{"version_code":135,"url":"$url","notes":"x"}""", 134)?.version_code)
        assertNull(newerBuild("""{"version_code":134,"url":"$url"}""", 134))
        assertNull(newerBuild("""{"version_code":135,"url":"http://apps.example/k.apk"}""", 134))
        assertNull(newerBuild("<html>", 134))
    }

    @Test fun updatePushNeedsANumericCodeAbove134() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        onAppUpdatePush(app, mapOf("version_code" to "134", "version_name" to "0.2.134"))
        onAppUpdatePush(app, mapOf("version_code" to "beta"))
        // Neither the equal code nor the non-numeric one posted anything.
        assertTrue(notifications.allNotifications.isEmpty())
        onAppUpdatePush(app, mapOf("version_code" to "135", "version_name" to " "))
        val text = notifications.allNotifications.single().extras.getString(Notification.EXTRA_TEXT)
        // The blank name is replaced by the code, 135, in the text.
        assertEquals("Version 135 is available. Tap to download it.", text)
    }
}
