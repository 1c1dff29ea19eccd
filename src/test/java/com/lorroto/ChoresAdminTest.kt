/*
 * Drives the parent's Chores tab against the stub server. One test creates a chore, after first
 * checking the empty-title error and with every dialog option set, then edits it and deletes it.
 * Another test assigns a chore to one child for tomorrow, then narrows and resets which children
 * may pick it. Each test seeds server state before signing in. Assertions read the stub server's
 * lists after waitUntil, because the app's requests finish asynchronously.
 */
package com.lorroto

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.Chore
import stubs.server.Family
import java.time.LocalDate

/** Job 8: the parent's chore list. */
class ChoresAdminTest : AppTest() {
    /**
     * Adds a chore with no description, no checklist and every switch off to the shared server
     * state. It returns that same instance, so tests can check it by identity.
     */
    private fun chore(f: Family, title: String, points: Int) =
        Chore(server.state.nextId(), f, title, null, points, false, "anytime", false, false, emptyList())
            .also { server.state.chores += it }

    /**
     * Seeds one parent, two children and two chores, then signs in as the parent and waits until
     * both chores are listed. It returns the family so later checks can compare by identity.
     */
    private fun openChores(): Family {
        val f = family()
        member(f, "Pat", "parent", "pat@gmail.com")
        member(f, "Ada", "child")
        member(f, "Bo", "child")
        chore(f, "Dishes", 5)
        chore(f, "Trash", 3)
        signIn("pat@gmail.com")
        tap("Chores")
        waitFor("Dishes")
        waitFor("Trash")
        return f
    }

    /**
     * Clicks the [i]th visible switch inside the open dialog, counted in layout order. A switch
     * added above would shift every index.
     */
    private fun switchInDialog(i: Int) = click(compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()) and shown)[i])

    @Test fun createEditDelete() {
        openChores()
        val newChore = { click(compose.onAllNodes(hasContentDescription("New chore")).onFirst()) }
        newChore()
        // Submitting with no title must show the validation message and not create a chore; the
        // dialog is then reopened.
        click(inDialog("Create"))
        waitFor("Title required")
        newChore()
        // "Next day" is stored as the frequency "daily", as the assertion below checks.
        click(inDialog("Next day"))
        switchInDialog(0) // Per child
        switchInDialog(1) // Auto assign
        switchInDialog(2) // Requires proof
        type("Checklist (one step per line)", "Bowl\nWater")
        type("Description (optional)", "Twice a day")
        type("Points", "7")
        type("Title", "Feed cat")
        click(inDialog("Create"))
        waitUntil { server.state.chores.any { it.title == "Feed cat" } }
        val c = server.state.chores.single { it.title == "Feed cat" }
        // The checklist text is split into one step per line.
        assertEquals(listOf(7, "Twice a day", "daily", true, true, true, listOf("Bowl", "Water")),
            listOf(c.points, c.description, c.frequency, c.perChild, c.autoAssign, c.requiresProof, c.checklist))
        waitFor("7 pts · Next day")

        // The new chore comes first in the list: edit it, then delete it after confirming.
        tap("Edit")
        field("Title").performTextReplacement("Feed cat now")
        click(inDialog("Save"))
        waitUntil { c.title == "Feed cat now" }
        waitFor("Feed cat now")
        tap("Delete")
        waitFor("Delete chore?")
        click(inDialog("Delete"))
        waitUntil { c !in server.state.chores }
        assertEquals(listOf("Dishes", "Trash"), server.state.chores.map { it.title })
    }

    @Test fun assignWithDueDateAndChooseWhoCanPick() {
        val f = openChores()
        // The second child seeded; this relies on the members list keeping seeding order.
        val bo = server.state.members.filter { it.role == "child" }[1]
        tap("Assign")
        tap("Tomorrow")
        click(inDialog("Bo"))
        waitUntil { server.state.assignments.isNotEmpty() }
        val a = server.state.assignments.single()
        // "Tomorrow" is stored as the device's local date plus one day, in ISO form.
        assertEquals(listOf("Dishes", bo, LocalDate.now().plusDays(1).toString()), listOf(a.chore.title, a.child, a.dueDate))

        tap("Who can pick this chore")
        // Index 0 is the first child's switch. Unticking it leaves only the second child, so the
        // chore's eligible list holds just that child's id.
        switchInDialog(0) // untick Ada
        click(inDialog("Save"))
        val dishes = server.state.chores.single { it.title == "Dishes" && it.family === f }
        waitUntil { dishes.eligible == listOf(bo.id) }
        // The chore that was never edited keeps null, meaning any child may pick it.
        assertEquals(null, server.state.chores.single { it.title == "Trash" }.eligible)
        // Ticking everyone again means anyone may pick it.
        tap("Who can pick this chore")
        switchInDialog(0)
        click(inDialog("Save"))
        waitUntil { dishes.eligible == null }
    }
}
