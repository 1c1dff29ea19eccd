/*
 * Runs the parent's auction and chore-draft flows end to end, then checks one failure path of
 * DraftViewModel on its own. Bids are written into the open auction, and a competing assignment is
 * added mid-draft. Both writes happen inside a lock on the server state, so they cannot interleave
 * with the server's own handling. The second test skips the UI and uses a repository subclass
 * whose board call throws. It then runs the main looper so the view model's coroutine can finish.
 */
package com.lorroto

import android.os.Looper
import com.lorroto.data.local.TokenDataStore
import com.lorroto.data.model.BoardChildDto
import com.lorroto.data.model.BoardResponse
import com.lorroto.data.remote.KtorApi
import com.lorroto.data.repository.DashboardRepository
import com.lorroto.ui.games.DraftPhase
import com.lorroto.ui.games.DraftViewModel
import java.io.IOException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.Shadows.shadowOf
import stubs.server.Assignment
import stubs.server.Chore

/** Job 12: auctions on a chore (closed and revealed, cancelled) and the chore draft (rounds, order, picks). */
class DraftAndAuctionsTest : AppTest() {
    @Test fun auctionsThenDraft() {
        val fam = family()
        member(fam, "Pat", "parent", "pat@gmail.com")
        val ann = member(fam, "Ann", "child")
        val ben = member(fam, "Ben", "child")
        // Five chores worth 5 points each, keyed by title so later steps can fetch a particular
        // one.
        val chores = listOf("Windows", "Dishes", "Bins", "Beds", "Mop").associateWith {
            Chore(server.state.nextId(), fam, it, null, 5, false, "anytime", false, false, emptyList()).also { c -> server.state.chores += c }
        }
        // The child holding the chore's single assignment, or null if there is none. Because it
        // uses singleOrNull, two assignments for the same title also yield null.
        fun holder(title: String) = server.state.assignments.singleOrNull { it.chore.title == title }?.child
        signIn("pat@gmail.com")

        tap("Auctions")
        waitFor("No auctions right now.")
        tap("Start one")
        tap("Windows (up to 5 pts)")
        waitUntil { server.state.auctions.singleOrNull()?.status == "open" }
        // The lowest bid wins: ben's 3 beats ann's 4. The assignment therefore carries 3 points,
        // not the chore's 5, as checked below.
        synchronized(server.state) { server.state.auctions.single().bids.putAll(mapOf(ann to 4, ben to 3)) }
        tap("Close")
        tap("Auctions")
        waitFor("Worth 5 pts · 2 bids")
        tap("Pick a winner")
        waitFor("Ben won Windows for 3 points.")
        waitUntil { holder("Windows") == ben && server.state.assignments.single().points == 3 }
        tap("Start one")
        tap("Dishes (up to 5 pts)")
        waitUntil { server.state.auctions.any { it.chore.title == "Dishes" } }
        tap("Cancel")
        waitUntil { server.state.auctions.none { it.chore.title == "Dishes" } }
        tap("Close")

        tap("Draft")
        tap("2")
        tap("Shuffle")
        waitFor(", pick a chore (round 1)", substring = true)
        // Dishes is taken elsewhere meanwhile: the pick is refused and the same child picks again.
        synchronized(server.state) { server.state.assignments += Assignment(server.state.nextId(), fam, chores.getValue("Dishes"), 5, ann, null, null) }
        tap("Dishes")
        waitFor("That one was just taken. Pick another.")
        for (title in listOf("Bins", "Beds", "Mop")) {
            tap(title)
            waitFor("picked $title", substring = true)
        }
        waitFor("Draft finished")
        tap("Done")
        // Picks alternate between the two children. After the refused pick, the same child takes
        // Bins and later Mop, and the other child takes Beds.
        assertEquals(holder("Bins"), holder("Mop"))
        assertNotEquals(holder("Bins"), holder("Beds"))
        // The dashboard reloads and lists the picked chores.
        scrollDownTo("Beds")
    }

    @Test fun draftCanStartAgainAfterTheBoardFailsToLoad() {
        // draftOrder succeeds with one child while board throws, so the start fails after the
        // order has been fetched.
        val vm = DraftViewModel(object : DashboardRepository(KtorApi(TokenDataStore(app), baseUrl = server.baseUrl)) {
            override suspend fun draftOrder() = listOf(BoardChildDto(1, "Ann"))
            override suspend fun board(): BoardResponse = throw IOException("Connection reset")
        })
        vm.start()
        // Runs main-looper tasks, including ones posted with delays of up to two seconds, so the
        // failed start can settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Back at the setup, whose Shuffle button starts it again.
        assertEquals(DraftPhase.SETUP, vm.state.value.phase)
        // The message joins a fixed prefix with the exception's own message.
        assertEquals("Couldn't start the draft: Connection reset", vm.state.value.error)
        assertEquals(false, vm.state.value.busy)
    }
}
