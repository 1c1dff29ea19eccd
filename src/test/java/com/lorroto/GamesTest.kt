/*
 * Drives the child's game and auction screens through the UI against the in-process server, then
 * checks the server state they leave behind. seed runs before each test and builds a family with
 * one parent and one child, and keeps the child's Member so tests can set its streak and spins or
 * read its points directly. chore adds a chore to the server's list with a fresh id. Each test
 * signs the child in, taps through a screen and waits on server state, and on text that quotes
 * values read back from that state, so what is shown must match what was stored.
 */
package com.lorroto

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import stubs.server.Auction
import stubs.server.Chore
import stubs.server.Family
import stubs.server.Member

/** Job 16: the bonus wheel, picking the next chore by a game, and bidding in an auction. */
class GamesTest : AppTest() {
    /**
     * Set fresh in seed before every test; lateinit fails loudly if a test reads it before seed
     * has run.
     */
    private lateinit var fam: Family
    private lateinit var kid: Member

    @Before fun seed() {
        fam = family()
        member(fam, "Pat", "parent", "pat@gmail.com")
        kid = member(fam, "Kim", "child", "kim@gmail.com")
    }

    /**
     * Builds the chore with a new id from the server's counter and appends it to
     * server.state.chores, so the board sees it on its first load; returns the Chore so a test can
     * hang an auction on it.
     */
    private fun chore(title: String, points: Int) =
        Chore(server.state.nextId(), fam, title, null, points, false, "anytime", false, false, emptyList())
            .also { server.state.chores += it }

    @Test fun bonusWheelSpinsAndCredits() {
        // A 3-day streak dated today in UTC makes the streak line show; two spins make the button
        // read "Spin (2)".
        kid.streak = 3
        kid.streakDay = LocalDate.now(java.time.ZoneOffset.UTC)
        kid.bonusSpins = 2
        signIn("kim@gmail.com")
        waitFor("🔥 3-day streak")
        tap("Spin (2)")
        waitFor("Bonus wheel")
        // The spin is spent on the server before the result shows, so this waits for the count to
        // drop from 2 to 1 before reading the transaction.
        waitUntil { kid.bonusSpins == 1 }
        // single fails if the spin wrote no transaction for the child or wrote more than one; its
        // delta is the amount the message must quote and the balance must equal.
        val won = server.state.transactions.single { it.member === kid }.delta
        // The result text is waited for up to 30 seconds rather than the usual wait.
        waitFor("You won $won bonus points!", timeoutMs = 30_000)
        assertEquals(won, kid.points)
        tap("Close")
        // After Close the wheel's own "Spin!" button is expected on screen again.
        waitFor("Spin!")
    }

    /**
     * Three chores are played for in turn, one per game; each triple gives the game's tab, the
     * button that starts it and how many assignments the child must hold after that round.
     */
    @Test fun picksNextChoresByPlinkoWheelAndCards() {
        listOf("Sweep" to 5, "Dust" to 3, "Rake" to 8).forEach { (t, p) -> chore(t, p) }
        signIn("kim@gmail.com")
        waitFor("Play a game to win one of 3 chores")
        for ((mode, go, count) in listOf(Triple("Plinko", "Drop!", 1), Triple("Wheel", "Spin!", 2), Triple("Cards", "?", 3))) {
            tap(mode)
            waitFor("Kim\u2019s turn")
            tap(go)
            // Matched by substring because the chore's title and points are only known once the
            // server has picked one.
            waitFor("Kim got ", substring = true, timeoutMs = 30_000)
            // The drawn chore is the one the server assigned.
            val won = server.state.assignments.maxBy { it.id }
            // The count rises by one each round: 1 after Plinko, 2 after the wheel, 3 after the
            // cards.
            assertEquals(count, server.state.assignments.count { it.child === kid })
            waitFor("Kim got ${won.chore.title} (${won.points} pts)!")
            tap("OK")
            // The board reloads: one chore fewer to play for.
            if (count < 3) waitFor("Play a game to win one of ${listOf("2 chores", "1 chore")[count - 1]}")
        }
        // All three won chores end up on the child's to-do list.
        waitFor("To do (3)")
    }

    /**
     * The auction is put straight into server state for a new 10-point Dishes chore, so the child
     * sees it as open on sign-in.
     */
    @Test fun bidsInAnOpenAuction() {
        server.state.auctions += Auction(server.state.nextId(), fam, chore("Dishes", 10))
        signIn("kim@gmail.com")
        waitFor("Auction: Dishes")
        type("Points", "7")
        tap("Bid")
        // bids is keyed by the Member object, so this waits until the child's entry in the only
        // auction holds the typed 7.
        waitUntil { server.state.auctions.single().bids[kid] == 7 }
        waitFor("Your secret bid: 7 (you can change it)")
        waitFor("Bid placed: 7 points. You can change it until it closes.")
    }
}
