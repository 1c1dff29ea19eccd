/*
 * Exercises a parent's rewards screen end to end: two rewards seeded straight into server state
 * must be listed with their details and costs, then one is added, one has its cost changed and one
 * is deleted through the UI. After each action the test waits until the server's stored rewards
 * reflect it, and also waits for the screen to show the new value.
 */
package com.lorroto

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.Reward

/** Job 9: the parent's rewards. */
class ManageRewardsTest : AppTest() {
    @Test fun listCreateEditDelete() {
        val f = family()
        member(f, "Pat", "parent", "pat@gmail.com")
        server.state.rewards += Reward(server.state.nextId(), f, "Movie night", "", 50)
        server.state.rewards += Reward(server.state.nextId(), f, "Ice cream", "One scoop", 20)
        signIn("pat@gmail.com")
        tap("Rewards")
        waitFor("Movie night")
        waitFor("One scoop")
        waitFor("20 pts")

        // onFirst, since more than one node may carry the "New reward" description.
        click(compose.onAllNodes(hasContentDescription("New reward")).onFirst())
        type("Reward", "Zoo trip")
        type("Cost (points)", "90")
        type("Details (optional)", "Saturday")
        tap("Add")
        waitFor("Added Zoo trip")
        waitUntil { server.state.rewards.any { it.title == "Zoo trip" } }
        val zoo = server.state.rewards.single { it.title == "Zoo trip" }
        assertEquals(listOf(90, "Saturday"), listOf(zoo.cost, zoo.description))
        waitFor("90 pts")

        tap("Ice cream")
        waitFor("Edit reward")
        // An exact label match, so only the cost field is replaced and not another field whose
        // label contains the same words.
        field("Cost (points)", substring = false).performTextReplacement("205")
        tap("Save")
        waitUntil { server.state.rewards.any { it.title == "Ice cream" && it.cost == 205 } }
        waitFor("205 pts")

        tap("Movie night")
        tap("Delete reward")
        // The confirm text quotes the reward's title.
        waitFor("Delete \"Movie night\"?")
        click(inDialog("Delete"))
        waitUntil { server.state.rewards.none { it.title == "Movie night" } }
        // Ice cream keeps its place and Zoo trip, appended when added, follows it.
        assertEquals(listOf("Ice cream", "Zoo trip"), server.state.rewards.map { it.title })
    }
}
