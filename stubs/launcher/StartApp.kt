// The start command's host side: starts the chores server replacement on a free loopback port, points the
// app at it (lorroto.api.base), puts the sign-in stand-in in place and launches MainActivity under
// Robolectric through its real onCreate. It prints the text on the screen, writes a screenshot
// (target/start-screen.png, Robolectric's native graphics) and ends. Not part of the test run: surefire
// only runs it when asked, e.g.
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// The server replacement offers no newer build unless -Dstub.latestJson names a manifest (e.g.
// stubs/latest.json). With -Dstub.account.email=... (and -Dstub.account.name=...) and -Dstart.familyCode=NEWFAMILY it then
// types that code, taps "Sign in with Google", hands the app a push token as FCM would, and shows the
// screen it reaches (target/start-signed-in.png).
package stubs.launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.core.graphics.withTranslation
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lorroto.BuildConfig
import com.lorroto.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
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
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = ChoresServer()
        server.start()
        System.setProperty("lorroto.api.base", server.baseUrl)
        // The server offers the installed build unless told otherwise, so no update offer covers the screen.
        val latestJson = File("target/start-latest.json").takeIf { System.getProperty("stub.latestJson") == null }
        latestJson?.run {
            parentFile.mkdirs()
            writeText("""{"version_code": ${BuildConfig.VERSION_CODE}, "version_name": "${BuildConfig.VERSION_NAME}"}""")
            System.setProperty("stub.latestJson", path)
        }
        SignInStandIn.install(ApplicationProvider.getApplicationContext())
        println("Chores server replacement: ${server.baseUrl}")
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                show("start-screen")
                val code = System.getProperty("start.familyCode") ?: return
                compose.onNodeWithText("Have a family code?").performClick()
                compose.onNode(hasSetTextAction()).performTextInput(code)
                compose.onNodeWithText("Sign in with Google").performClick()
                show("start-signed-in")
                FcmStandIn.deliverToken("stub-fcm-token")
                println("Push token registered: ${server.state.devices.any { it.token == "stub-fcm-token" }}")
            }
        } finally {
            server.stop()
            System.clearProperty("lorroto.api.base")
            if (latestJson != null) System.clearProperty("stub.latestJson")
        }
    }

    /** Waits until the screen settles, then prints its text and saves target/[name].png. */
    private fun show(name: String) {
        var last: List<String>? = null
        val until = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < until) {
            compose.waitForIdle()
            val nodes = roots().flatMap { it.all() }
            val busy = nodes.any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) == ProgressBarRangeInfo.Indeterminate }
            val text = nodes.flatMap { n ->
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() })
            }
            if (!busy && text.isNotEmpty() && text == last) break
            last = text
            Thread.sleep(300)
        }
        println("---- $name: text on the screen ----")
        last.orEmpty().forEach { println(it) }
        val file = File("target/$name.png")
        file.parentFile.mkdirs()
        val bitmap = screenshot()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: ${file.absolutePath} (${bitmap.width}x${bitmap.height}) ----")
    }

    /** Draws every window (dialogs too, over their dim) where the screen shows it. */
    private fun screenshot(): Bitmap {
        val windows = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
        val bitmap = Bitmap.createBitmap(windows[0].width, windows[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val at = IntArray(2)
        for (view in windows) {
            val params = view.layoutParams as WindowManager.LayoutParams
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            view.getLocationOnScreen(at)
            canvas.withTranslation(at[0].toFloat(), at[1].toFloat()) { view.draw(this) }
        }
        return bitmap
    }

    private fun roots() = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(false)

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
}
