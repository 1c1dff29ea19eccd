// What the launcher does as the user and the screen: reads the text on the screen from Compose's semantics,
// taps a text with a real touch, types into the text field, and draws the windows into a bitmap. It runs
// the app's main looper itself (no Compose test rule, whose test dispatcher would resume the app's
// coroutines on worker threads), so the app runs on its own dispatchers. Usable from Robolectric tests too.
package stubs.launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.graphics.withTranslation
import androidx.core.view.children
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

object Screen {
    /**
     * Runs the main looper until nothing spins and the text has stayed the same for [quietMs] (at most
     * [timeoutMs]); returns the text.
     */
    fun settle(quietMs: Long = 1_500, timeoutMs: Long = 30_000): List<String> {
        var last: List<String>? = null
        var since = System.currentTimeMillis()
        val until = since + timeoutMs
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val busy = nodes().any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) == ProgressBarRangeInfo.Indeterminate }
            val text = text()
            if (busy || text.isEmpty() || text != last) since = System.currentTimeMillis()
            else if (System.currentTimeMillis() - since >= quietMs) break
            last = text
            Thread.sleep(50)
        }
        return text()
    }

    /** The texts on the screen, top window last, in semantics order. */
    fun text(): List<String> = nodes().flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() })
    }

    /** Taps the middle of the (first) node showing [label], with a touch down and up as a finger would. */
    fun tap(label: String) {
        val (view, node) = find { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
            ?: error("Nothing on the screen shows \"$label\": ${text()}")
        val at = node.boundsInWindow.center
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, at.x, at.y, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Puts [text] into the (first) text field, as the keyboard or an accessibility service does. */
    fun type(text: String) {
        val (_, node) = find { SemanticsActions.SetText in it.config } ?: error("No text field on the screen")
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Draws every shown window (dialogs too, over their dim) where the screen shows it. */
    fun screenshot(): Bitmap {
        val windows = windows()
        val bitmap = Bitmap.createBitmap(windows[0].width, windows[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val screen = Rect(0, 0, bitmap.width, bitmap.height)
        val at = Rect()
        for (view in windows) {
            val params = view.layoutParams as WindowManager.LayoutParams
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // Placed by its gravity, as the window manager places it (a dialog in the middle).
            Gravity.apply(params.gravity, view.width, view.height, screen, params.x, params.y, at)
            canvas.withTranslation(at.left.toFloat(), at.top.toFloat()) { view.draw(this) }
        }
        return bitmap
    }

    fun savePng(bitmap: Bitmap, file: File) {
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun windows() = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    private fun roots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> view.children.flatMap { roots(it) }.toList()
        else -> emptyList()
    }

    // Robolectric draws no frames, and Compose lays out changed content while drawing: lay out first, as
    // Compose's own test rule does.
    private fun rootNodes() = windows().flatMap { roots(it) }.map { root ->
        root.measureAndLayoutForTest()
        root.view to root.semanticsOwner.unmergedRootSemanticsNode
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    private fun nodes() = rootNodes().flatMap { it.second.all() }

    private fun find(match: (SemanticsNode) -> Boolean) =
        rootNodes().asReversed().firstNotNullOfOrNull { (view, root) -> root.all().firstOrNull(match)?.let { view to it } }
}
