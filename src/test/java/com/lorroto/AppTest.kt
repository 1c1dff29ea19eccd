package com.lorroto

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lorroto.data.local.TokenDataStore
import com.lorroto.update.UpdateRequests
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.push.FcmStandIn
import stubs.signin.SignInStandIn
import stubs.server.ChoresServer
import stubs.server.Family
import stubs.server.Member

/**
 * Starts the app the way its users do: MainActivity under Robolectric through its real onCreate,
 * against the chores server replacement on a loopback port, with the sign-in and FCM stand-ins in place.
 */
@OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())
    val server = ChoresServer()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    protected var scenario: ActivityScenario<MainActivity>? = null

    @Before fun startServer() {
        server.start()
        System.setProperty("lorroto.api.base", server.baseUrl)
        stopKoin()
        runBlocking { TokenDataStore(app).clear() }
        SignInStandIn.install(app)
        SignInStandIn.setAccount(null)
        FcmStandIn.install(app)
        // The replacement's latest.json offers build 135: as if it was dismissed earlier, so the
        // offer doesn't cover the screens under test.
        UpdateRequests.dismissed.add(135)
    }

    @After fun stopServer() {
        scenario?.close()
        stopKoin()
        server.stop()
        UpdateRequests.dismissed.clear()
        UpdateRequests.forceOffer = false
    }

    fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    fun family(name: String = "Rivers"): Family = Family(server.state.nextId(), name).also { server.state.families += it }

    fun member(family: Family, name: String, role: String, email: String? = null, points: Int = 0): Member =
        Member(server.state.nextId(), family, name, role, email, false).also {
            it.points = points
            server.state.members += it
        }

    /** Signs [email] in through the sign-in screen and waits for its shell. */
    fun signIn(email: String, name: String = email.substringBefore('@'), shellText: String = "Sign out") {
        SignInStandIn.setAccount(email, name)
        launch()
        tap("Sign in with Google")
        waitFor(shellText)
    }

    /** Leaves out nodes that lazy lists keep for reuse or compose ahead: they aren't on the screen. */
    val shown = SemanticsMatcher("is shown") { it.layoutInfo.isPlaced && !it.layoutInfo.isDeactivated }

    fun waitFor(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
        try {
            compose.waitUntil(timeoutMs) {
                compose.onAllNodes(hasText(text, substring) and shown, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("\"$text\" not shown; the screen shows: " + screenText(), e)
        }
    }

    /** Waits until [text] is off the screen (the app has taken the server's answer). */
    fun waitGone(text: String) = compose.waitUntilDoesNotExist(hasText(text) and shown, 15_000)

    fun screenText(): List<String> = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
    }

    /**
     * Waits for [condition] on the server's state, then a moment more for the app to take the
     * server's answer, so that the next step doesn't race it. Runs the main looper on each try: the
     * app's coroutines resume there (after DataStore or Ktor), and ui-test's waitUntil alone doesn't.
     */
    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        try {
            compose.waitUntil(timeoutMs) { looper.idle(); synchronized(server.state) { condition() } }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("The server's state didn't change; the screen shows: " + screenText(), e)
        }
        repeat(50) { looper.idle(); Thread.sleep(10) }
        compose.waitForIdle()
    }

    fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onAllNodes(hasText(text, substring) and shown).onFirst()

    fun tap(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        click(node(text, substring))
    }

    /**
     * Clicks [target], once enabled, through its click action where it has one: a touch at its
     * middle is lost when the small default screen puts it under the bottom bar or a snackbar.
     */
    fun click(target: SemanticsNodeInteraction) {
        try {
            compose.waitUntil(15_000) { runCatching { SemanticsProperties.Disabled !in target.fetchSemanticsNode().config }.getOrDefault(false) }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("Not there or not enabled (" + runCatching { target.fetchSemanticsNode().config }.getOrNull() + "); the screen shows: " + screenText(), e)
        }
        if (SemanticsActions.OnClick in target.fetchSemanticsNode().config) target.performSemanticsAction(SemanticsActions.OnClick)
        else { reveal(target); target.performClick() }
        compose.waitForIdle()
    }

    /**
     * Scrolls the nearest scrollable around [target] once, so that it is in view. (ui-test's
     * performScrollTo loops without letting the rule's StandardTestDispatcher run the scroll, and
     * never ends when the node is out of view.)
     */
    fun reveal(target: SemanticsNodeInteraction) {
        val n = target.fetchSemanticsNode()
        val box = generateSequence(n.parent) { it.parent }.firstOrNull { SemanticsActions.ScrollBy in it.config } ?: return
        val top = n.positionInRoot.y
        val view = box.boundsInRoot
        if (top >= view.top && top + n.size.height <= view.bottom) return
        compose.onNode(SemanticsMatcher("scrolls ${n.id}") { it.id == box.id })
            .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, top + n.size.height / 2f - view.center.y) }
        compose.waitForIdle()
    }

    /** Scrolls the screen's list down until [text] is placed (lazy items further down are not composed). */
    fun scrollDownTo(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text) and shown).fetchSemanticsNodes().isNotEmpty() || false.also {
            val lists = compose.onAllNodes(hasScrollAction())
            if (lists.fetchSemanticsNodes().isNotEmpty()) lists.onFirst().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 600f) }
        }
    }

    /** The node showing [text] in the open dialog. */
    fun inDialog(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(text) and hasAnyAncestor(isDialog()) and shown).onFirst()

    /** The text field labelled [label]. */
    fun field(label: String, substring: Boolean = true): SemanticsNodeInteraction =
        compose.onAllNodes(hasSetTextAction() and hasText(label, substring) and shown).onFirst()

    /** Types into the text field labelled [label]. */
    fun type(label: String, text: String) {
        waitFor(label)
        field(label).performTextInput(text)
    }
}
