// Stand-in for Firebase Cloud Messaging, which can't be had here: it hands a new push token or a data
// message to the app's FirebaseMessagingService (LorroToMessagingService, as the manifest declares it)
// the way FCM does, through onNewToken / onMessageReceived of a freshly created service. Compiled with
// the tests (test class path); call it from a Robolectric test or the launcher, after MainActivity has
// started (Koin).
package stubs.push

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lorroto.push.LorroToMessagingService
import org.robolectric.Robolectric

object FcmStandIn {
    /** Delivers a new push token, as FCM does after install or a token rotation. */
    fun deliverToken(token: String) = withService { it.onNewToken(token) }

    /** Delivers a data message, e.g. mapOf("version_code" to "140", "version_name" to "0.2.140"). */
    fun deliverMessage(data: Map<String, String>, from: String = "stub-sender") = withService {
        it.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", from)
            data.forEach { (k, v) -> putString(k, v) }
        }))
    }

    private fun withService(block: (FirebaseMessagingService) -> Unit) {
        val controller = Robolectric.buildService(LorroToMessagingService::class.java).create()
        try {
            block(controller.get())
        } finally {
            controller.destroy()
        }
    }
}
