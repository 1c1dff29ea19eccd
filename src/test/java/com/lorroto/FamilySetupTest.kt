/*
 * Exercises the Family tab's setup sections as a parent. It covers join links for a pending member
 * and for a newly created one, shared through a chooser intent. It also adds and removes a screen
 * and a calendar, and saves time zone, game and reminder settings one at a time. Helpers find
 * controls by their place in the semantics tree next to a label. They read what the app shared
 * from Robolectric's record of started activities. Each change is confirmed against the stub
 * server's lists.
 */
package com.lorroto

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTextReplacement
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 11: the family setup sections of the Family tab. */
class FamilySetupTest : AppTest() {
    /**
     * Seeds a parent and a child, signs in as the parent, opens Family, and scrolls until the
     * requested section is on screen.
     */
    private fun openSetup(section: String) {
        val f = family()
        member(f, "Pat", "parent", "pat@gmail.com")
        member(f, "Ada", "child")
        signIn("pat@gmail.com")
        tap("Family")
        waitFor("Leaderboard")
        // The sections load one after another: the last one is there once all are.
        scrollDownTo("Parent summary")
        scrollDownTo(section)
    }

    /** The control next to the last [label] that isn't typed text (a setting's switch or Save, a row's Remove). */
    private fun after(label: String): SemanticsNodeInteraction {
        waitFor(label)
        // Takes the last visible node with the label but skips a text field whose typed value
        // equals it. For example, after "Kitchen" is typed as a screen name, the row's label is
        // used and not the field.
        val n = compose.onAllNodes(hasText(label) and shown).fetchSemanticsNodes().last { it.config.getOrNull(SemanticsProperties.EditableText)?.text != label }
        val siblings = n.parent!!.children
        // The node right after the label under the same parent. If the label is its parent's last
        // child, indexing past the end throws.
        val id = siblings[siblings.indexOfFirst { it.id == n.id } + 1].id
        // Matches by the id captured now, so a node rebuilt with a new id before the click is not
        // found.
        return compose.onNode(SemanticsMatcher("after $label") { it.id == id })
    }

    private fun setField(label: String, text: String) {
        // Replaces the whole field text, then clicks the control next to the label, which is the
        // section's Save.
        field(label, substring = false).performTextReplacement(text)
        click(after(label))
    }

    private fun sharedText(): String? {
        // The share goes out as a chooser that wraps the real intent in EXTRA_INTENT. This returns
        // null when nothing was started or nothing is wrapped.
        val chooser = shadowOf(app).nextStartedActivity
        @Suppress("DEPRECATION")
        return (chooser?.getParcelableExtra(Intent.EXTRA_INTENT) as? Intent)?.getStringExtra(Intent.EXTRA_TEXT)
    }

    @Test fun joinLinksForExistingAndNewMembers() {
        val f = family()
        member(f, "Pat", "parent", "pat@gmail.com")
        val cy = member(f, "Cy", "child").apply { pending = true }
        signIn("pat@gmail.com")
        tap("Family")
        tap("Get join link")
        waitFor("Join link for Cy")
        val link = server.state.joinCodes.single()
        // The expected link is the server's base URL plus a join path carrying the new code.
        val url = server.baseUrl + "join?code=" + link.code
        assertTrue(link.member === cy)
        waitFor(url)
        click(inDialog("Share link"))
        assertEquals(url, sharedText())
        click(inDialog("Done"))

        scrollDownTo("Join link for a new member")
        type("Their name", "Dee")
        // Member cards above also show "Parent", so the last match is taken.
        click(compose.onAllNodes(hasText("Parent") and shown).onLast()) // the role chip, after the member cards
        tap("Create link")
        waitFor("Join link for Dee")
        val dee = server.state.joinCodes.last().member
        // A member created through a link starts pending, with the chosen role.
        assertEquals(listOf("Dee", "parent", true), listOf(dee.username, dee.role, dee.pending))
    }

    @Test fun screensAndCalendars() {
        openSetup("Screens")
        type("Screen name", "Kitchen")
        tap("Add screen")
        waitFor("Connect “Kitchen”")
        val token = server.state.displays.single().token
        // The token appears inside longer text, hence the substring match.
        waitFor(token, substring = true)
        click(inDialog("Done"))
        waitFor("Kitchen")

        tap("Add a calendar")
        // Pat's Gmail calendar is suggested; picking it fills in the name and link.
        click(inDialog("Pat"))
        click(inDialog("Save"))
        waitUntil { server.state.calendars.isNotEmpty() }
        // The suggested link is built from the parent's Gmail address, with the at sign
        // percent-encoded.
        assertEquals("https://calendar.google.com/calendar/ical/pat%40gmail.com/public/basic.ics", server.state.calendars.single().url)
        // One Remove button per row, for the screen and the calendar. The wait is longer because
        // the sections reload.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Remove").fetchSemanticsNodes().size == 2 } // screen, calendar

        // The control after the screen's name is that row's Remove; the dialog then asks for
        // confirmation.
        click(after("Kitchen"))
        click(inDialog("Remove"))
        waitUntil { server.state.displays.isEmpty() }
        click(after("Pat"))
        click(inDialog("Remove"))
        waitUntil { server.state.calendars.isEmpty() }
    }

    @Test fun timezoneGamesAndReminders() {
        openSetup("Time zone")
        val f = server.state.families.single()
        setField("Family time zone", "Europe/Oslo")
        waitUntil { f.timezone == "Europe/Oslo" }
        // Clicking the switch next to Streaks turns it off.
        click(after("Streaks"))
        waitUntil { f.games["streaks"] == JsonPrimitive(false) }
        setField("Weekly bonus cap", "80")
        waitUntil { f.games["weekly_bonus_cap"] == JsonPrimitive(80) }
        click(after("Send reminders"))
        waitUntil { f.reminders["enabled"] == JsonPrimitive(false) }
        setField("Due today at", "17:30")
        waitUntil { f.reminders["due_today_at"] == JsonPrimitive("17:30") }
        // The other settings are left as they were.
        assertEquals(JsonPrimitive(true), f.games["early_bird"])
        assertEquals(JsonPrimitive("08:00"), f.reminders["overdue_at"])
    }
}
