/*
 * Checks a parent's dashboard against seeded server state: the approval queue for finished chores
 * and reward requests, a checklist chore assigned to the parent, and editing or removing a child's
 * assignment. assignment and request each build a fresh chore or reward with new ids and add them
 * to the server, so every row on screen has its own record to assert on. The test then taps
 * through the screen in order, waiting after each tap for the matching change in server state and,
 * where it matters, for the row to leave the screen.
 */
package com.lorroto

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import coil3.ImageLoader
import java.util.UUID
import org.junit.Test
import org.koin.core.context.GlobalContext
import stubs.server.Assignment
import stubs.server.Chore
import stubs.server.Member
import stubs.server.Redemption
import stubs.server.Reward
import stubs.server.Step

/** Job 7: the parent's dashboard. */
class ParentDashboardTest : AppTest() {
    /**
     * Built when the test instance is built; JUnit makes a new instance for each test, so each
     * test gets its own family.
     */
    private val fam = family()

    /**
     * Each call makes a new 5-point chore and assigns it for 5 points; steps gives a checklist and
     * due a due date.
     */
    private fun assignment(title: String, child: Member, steps: List<Step>? = null, due: String? = null) =
        Assignment(server.state.nextId(), fam, Chore(server.state.nextId(), fam, title, null, 5, false, "anytime", false, false, emptyList()), 5, child, steps, due)
            .also { server.state.assignments += it }

    private fun request(title: String, cost: Int, child: Member) =
        Redemption(server.state.nextId(), fam, Reward(server.state.nextId(), fam, title, "", cost), child).also { server.state.redemptions += it }

    @Test fun approvalsRequestsOwnChoresAndChildrensChores() {
        val pat = member(fam, "Pat", "parent", "pat@gmail.com")
        val ann = member(fam, "Ann", "child", points = 50)
        val ben = member(fam, "Ben", "child")
        // The proof is random bytes per run, so only this assignment's photo can match what the
        // image cache holds.
        val dishes = assignment("Dishes", ann).apply { status = "completed"; proof = UUID.randomUUID().toString().toByteArray(); proofType = "image/jpeg" }
        val vacuum = assignment("Vacuum", ben).apply { status = "completed" }
        val movie = request("Movie", 30, ann)
        val iceCream = request("Ice cream", 5, ben)
        val laundry = assignment("Laundry", pat, listOf(Step("Wash"), Step("Dry")))
        val bins = assignment("Bins", ann)
        val beds = assignment("Beds", ben, due = "2030-01-10")
        signIn("pat@gmail.com")

        // The server replacement gives the photo only to a bearer request; the authed loader caches what it fetched.
        val cache = GlobalContext.get().get<ImageLoader>().diskCache!!
        val url = server.baseUrl + "api/chores/assignments/${dishes.id}/proof"
        // openSnapshot gives null until the image has been cached; the wait ends once the cached
        // bytes equal the proof, and use closes the snapshot.
        waitUntil { cache.openSnapshot(url)?.use { cache.fileSystem.read(it.data) { readByteArray() } } contentEquals dishes.proof }
        // Dishes is first in the queue; approving it credits its 5 points, so the child goes from
        // 50 to 55.
        tap("Approve")
        waitUntil { dishes.status == "approved" && ann.points == 55 }
        waitGone("Dishes")
        // Rejecting a completed chore sends it back to pending rather than to rejected.
        tap("Reject")
        waitUntil { vacuum.status == "pending" }
        waitGone("Vacuum")
        tap("Approve")
        // The Movie request costs 30, taking the child from 55 to 25.
        waitUntil { movie.status == "approved" && ann.points == 25 }
        waitGone("Movie")
        tap("Reject")
        // A rejected reward request stays as a record with status rejected.
        waitUntil { iceCream.status == "rejected" }
        waitFor("Nothing waiting for approval.")

        scrollDownTo("Laundry")
        for (i in 0..1) {
            // After scrolling, the first two shown toggles are the Laundry steps Wash and Dry,
            // ticked in order, each waited for on the server.
            click(compose.onAllNodes(isToggleable() and shown)[i])
            waitUntil { laundry.checklist!![i].done }
        }
        tap("Done")
        waitUntil { laundry.status == "completed" }

        scrollDownTo("Beds")
        tap("Beds")
        tap("Change due date")
        // Matched by substring, since the picker's day label may carry more text than the date.
        tap("January 20, 2030", substring = true)
        tap("Save")
        waitUntil { beds.dueDate == "2030-01-20" }
        waitFor("Due Jan 20")
        tap("Bins")
        tap("Remove")
        waitFor("Remove this chore from Ann?")
        // The second Remove tap confirms in the dialog.
        tap("Remove")
        waitUntil { bins !in server.state.assignments }
    }
}
