package com.lorroto

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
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
import org.robolectric.annotation.Config
import stubs.signin.SignInStandIn
import stubs.server.ChoresServer
import stubs.server.Family
import stubs.server.Member

/**
 * Starts the app the way its users do: MainActivity under Robolectric through its real onCreate,
 * against the chores server replacement on a loopback port, with the sign-in stand-in in place.
 */
@OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())
    val server = ChoresServer()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun startServer() {
        server.start()
        System.setProperty("lorroto.api.base", server.baseUrl)
        stopKoin()
        runBlocking { TokenDataStore(app).clear() }
        SignInStandIn.install(app)
        SignInStandIn.setAccount(null)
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

    fun waitFor(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
        try {
            compose.waitUntil(timeoutMs) {
                compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("\"$text\" not shown; the screen shows: " + screenText(), e)
        }
    }

    fun screenText(): List<String> = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
    }

    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) = compose.waitUntil(timeoutMs) {
        synchronized(server.state) { condition() }
    }

    fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onAllNodesWithText(text, substring = substring).onFirst()

    fun tap(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        val target = node(text, substring)
        // performScrollTo fails (slowly: it prints the whole tree) outside a scrollable container.
        val n = target.fetchSemanticsNode()
        if (generateSequence(n.parent) { it.parent }.any { SemanticsActions.ScrollBy in it.config }) target.performScrollTo()
        target.performClick()
        compose.waitForIdle()
    }

    /** Types into the text field labelled [label]. */
    fun type(label: String, text: String) {
        waitFor(label)
        compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onFirst().performTextInput(text)
    }
}
