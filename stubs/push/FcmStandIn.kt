// Stand-in for Firebase Cloud Messaging, which can't be had here. Compiled with the tests (test class
// path); the app's own code (androidSharedModule's FirebaseMessaging.getInstance().token, LoginScreen,
// AppNavGraph, LorroToMessagingService) runs as written against it.
//
// How the token is handed out: install() does what the phone's Firebase config would, initializing
// FirebaseApp with stand-in options, and adds StandInRegistrar to the ComponentDiscoveryService entry of
// the manifest (on Robolectric's package manager, as the sign-in stand-in adds its provider). The registrar
// provides Firebase's instance-id interop (FirebaseInstanceIdInternal), which FirebaseMessaging.getToken()
// asks first: it answers the token the setting stub.pushToken names (default "stand-in-push-token"), or
// the last one deliverToken rotated to. Call install() before the activity starts (in each test:
// Robolectric resets the package manager).
//
// Delivery: it hands a new token or a data message to the app's FirebaseMessagingService
// (LorroToMessagingService, as the manifest declares it) the way FCM does, through onNewToken /
// onMessageReceived of a freshly created service, after MainActivity has started (Koin).
package stubs.push

import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lorroto.push.LorroToMessagingService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object FcmStandIn {
    const val TOKEN = "stub.pushToken"

    /** The token FirebaseMessaging.getToken() gives now. */
    @Volatile var token = ""
        private set

    /** Starts Firebase for [app] with the stand-in's instance id in it. */
    fun install(app: Application) {
        token = System.getProperty(TOKEN) ?: "stand-in-push-token"
        val discovery = app.packageManager.getServiceInfo(
            ComponentName(app, ComponentDiscoveryService::class.java), PackageManager.GET_META_DATA)
        discovery.metaData.putString("com.google.firebase.components:${StandInRegistrar::class.java.name}",
            ComponentRegistrar::class.java.name)
        shadowOf(app.packageManager).addOrUpdateService(discovery)
        FirebaseApp.clearInstancesForTest() // an earlier test's app, or FirebaseInitProvider's
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
            .setApplicationId("1:0:android:0").setApiKey("stand-in").setProjectId("stand-in").build())
    }

    /** Rotates the token and delivers it, as FCM does after install or a token rotation. */
    fun deliverToken(token: String) {
        this.token = token
        withService { it.onNewToken(token) }
    }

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

/** Found by Firebase through the ComponentDiscoveryService entry that install() adds. */
class StandInRegistrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> =
        listOf(Component.of(StandInInstanceId, FirebaseInstanceIdInternal::class.java))
}

/** The instance id FirebaseMessaging takes its token from. */
object StandInInstanceId : FirebaseInstanceIdInternal {
    override fun getId() = "stand-in"

    override fun getToken() = FcmStandIn.token

    override fun getTokenTask(): Task<String> = Tasks.forResult(FcmStandIn.token)

    override fun deleteToken(senderId: String, scope: String) = error("not offered by the stand-in")

    // FirebaseMessaging listens here to start its service with a new token; deliverToken hands the token
    // to the service itself.
    override fun addNewTokenListener(listener: FirebaseInstanceIdInternal.NewTokenListener) {}
}
