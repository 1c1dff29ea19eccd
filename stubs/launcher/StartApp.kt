// The start command's host side: starts the chores server replacement on a free loopback port, points the
// app at it (lorroto.api.base), puts the sign-in and FCM stand-ins in place and launches MainActivity under
// Robolectric through its real onCreate. It prints the text on the screen, writes a screenshot
// (target/start-screen.png, Robolectric's native graphics) and ends. Not part of the test run: surefire
// only runs it when asked, e.g.
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// The server replacement offers no newer build unless -Dstub.latestJson names a manifest (e.g.
// stubs/latest.json). With -Dstub.account.email=... (and -Dstub.account.name=...) and
// -Dstart.familyCode=NEWFAMILY it then types that code, taps "Sign in with Google", shows the screen it
// reaches (target/start-signed-in.png), prints the device that sign-in registered with the FCM stand-in's
// token, and hands the app a rotated push token as FCM would.
package stubs.launcher

import androidx.test.core.app.ApplicationProvider
import com.lorroto.BuildConfig
import com.lorroto.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.push.FcmStandIn
import stubs.server.ChoresServer
import stubs.signin.SignInStandIn

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = ChoresServer()
        server.start()
        System.setProperty("lorroto.api.base", server.baseUrl)
        // The server offers the installed build unless told otherwise, so no update offer covers the screen.
        val latestJson = File("target/start-latest.json").takeIf { System.getProperty("stub.latestJson") == null }
        latestJson?.run {
            absoluteFile.parentFile.mkdirs()
            writeText("""{"version_code": ${BuildConfig.VERSION_CODE}, "version_name": "${BuildConfig.VERSION_NAME}"}""")
            System.setProperty("stub.latestJson", path)
        }
        SignInStandIn.install(ApplicationProvider.getApplicationContext())
        FcmStandIn.install(ApplicationProvider.getApplicationContext())
        println("Chores server replacement: ${server.baseUrl}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            show("start-screen")
            val code = System.getProperty("start.familyCode") ?: return
            Screen.tap("Have a family code?")
            Screen.type(code)
            Screen.tap("Sign in with Google")
            show("start-signed-in")
            println("Devices at sign-in: " + server.state.devices.map { "${it.member.username}: ${it.token}" } +
                " (FCM stand-in's token: ${FcmStandIn.token})")
            FcmStandIn.deliverToken("stub-fcm-token")
            println("Push token registered: ${server.state.devices.any { it.token == "stub-fcm-token" }}")
        } finally {
            activity.pause().stop().destroy()
            server.stop()
            System.clearProperty("lorroto.api.base")
            if (latestJson != null) System.clearProperty("stub.latestJson")
        }
    }

    /** Waits until the screen settles, then prints its text and saves target/[name].png. */
    private fun show(name: String) {
        println("---- $name: text on the screen ----")
        Screen.settle().forEach { println(it) }
        val file = File("target/$name.png")
        val bitmap = Screen.screenshot()
        Screen.savePng(bitmap, file)
        println("---- screenshot: ${file.absolutePath} (${bitmap.width}x${bitmap.height}) ----")
    }
}
