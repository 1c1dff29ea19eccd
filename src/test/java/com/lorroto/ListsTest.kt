/*
 * Walks a parent through one list's whole life in the UI: create, add, edit, tick, clear ticked,
 * remove, rename and delete. Each UI step is followed by a wait on the server's stored list, read
 * through the lists getter and texts, so the test fails if a change shows on screen but never
 * reaches the server. dialog fills the single text field inside whatever dialog is open and
 * presses its confirm button; add uses the screen's own item field.
 */
package com.lorroto

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 17: a parent's lists and their items. */
class ListsTest : AppTest() {
    /**
     * A getter, so each read sees the server's current list of lists rather than a copy taken at
     * construction.
     */
    private val lists get() = server.state.lists
    /**
     * Copies the items into (text, done) pairs while holding server.state's lock; single fails
     * unless exactly one list exists.
     */
    private fun texts() = synchronized(server.state) { lists.single().items.map { it.text to it.done } }

    /** Types [text] into the open dialog's field and taps its [confirm] button. */
    private fun dialog(text: String, confirm: String) {
        // Waiting for idle before the lookup lets the dialog finish appearing so its field can be
        // found.
        compose.waitForIdle()
        // The field is matched as a text-editable node inside a dialog, so the screen's own "Add
        // an item" field never matches.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(text)
        // inDialog picks the dialog's button, not a screen button with the same label.
        click(inDialog(confirm))
        compose.waitForIdle()
    }

    private fun add(text: String) {
        type("Add an item", text)
        tap("Add")
    }

    @Test fun listsAndItems() {
        val fam = family()
        member(fam, "Pat", "parent", "pat@gmail.com")
        signIn("pat@gmail.com")
        tap("Lists")
        waitFor("New list")
        tap("New list")
        dialog("Shopping", "Create")
        waitFor("Nothing on this list.")
        add("Milk")
        waitFor("Milk")
        // The harmless mistake: an empty item is not sent (the server would refuse it).
        tap("Add")
        add("Eggs")
        // The title's count shows 2, so only Milk and Eggs were added and the empty tap added
        // nothing.
        waitFor("Shopping (2)")
        // No add-failure message appeared for the empty tap.
        compose.onAllNodesWithText("Couldn't add that", substring = true).assertCountEquals(0)
        assertEquals(listOf("Milk" to false, "Eggs" to false), texts())

        // The first shown Edit button belongs to the first item, Milk.
        click(compose.onAllNodes(hasContentDescription("Edit") and shown)[0])
        dialog("Oat milk", "Save")
        waitFor("Oat milk")
        waitUntil { texts().first().first == "Oat milk" }
        // Index 1 among the shown checkboxes is the second item, Eggs.
        click(compose.onAllNodes(isToggleable() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox) and shown)[1])
        waitUntil { texts() == listOf("Oat milk" to false, "Eggs" to true) }
        tap("Clear ticked")
        waitUntil { texts() == listOf("Oat milk" to false) }
        // The server drops Eggs first; the row can stay on screen until the list reloads, so this
        // waits up to 15 seconds for it to go.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Eggs").fetchSemanticsNodes().isEmpty() }
        // Only Oat milk is left, so the first Remove button is its own.
        click(compose.onAllNodes(hasContentDescription("Remove") and shown)[0])
        waitUntil { texts().isEmpty() }
        waitFor("Nothing on this list.")

        tap("Rename")
        dialog("Groceries", "Save")
        waitUntil { lists.single().name == "Groceries" }
        waitFor("Groceries")
        tap("Delete")
        waitFor("Delete Groceries?")
        // Both the screen and the dialog show "Delete"; inDialog takes the dialog's confirm
        // button.
        click(inDialog("Delete"))
        waitFor("List deleted")
        waitUntil { lists.isEmpty() }
    }
}
