/*
 * Covers the Family tab as a parent. It views and renames members and the family, and invites
 * people by Gmail with input checks. It shows points history with a manual adjustment, and the
 * weekly leaderboard. It then leaves and deletes the family. Tests seed members and transactions
 * straight into the stub server's state, drive the UI, and assert on that state. One test checks
 * PointsViewModel alone through a repository subclass and reads its events flow.
 */
package com.lorroto

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.lorroto.data.local.TokenDataStore
import com.lorroto.data.model.PointTransactionDto
import com.lorroto.data.remote.KtorApi
import com.lorroto.data.repository.PointsRepository
import com.lorroto.ui.PointsEvent
import com.lorroto.ui.PointsViewModel
import java.io.IOException
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.Member
import stubs.server.Txn
import stubs.signin.SignInStandIn

/** Job 10: the Family tab's members, points, leaderboard, leaving and deleting. */
class FamilyTest : AppTest() {
    /**
     * Raises the balance and records a transaction holding the new balance as its running total,
     * so history and leaderboard agree. Starting from 0, earning 5 leaves 5 in both.
     */
    private fun earned(m: Member, delta: Int, note: String) {
        m.points += delta
        server.state.transactions += Txn(server.state.nextId(), m, delta, m.points, "chore_approved", note)
    }

    private fun openFamily() {
        signIn("pat@gmail.com")
        tap("Family")
        waitFor("Leaderboard")
    }

    /** The first [label] button level with or below the text [text]. */
    private fun below(text: String, label: String): SemanticsNodeInteraction {
        waitFor(text)
        val top = compose.onAllNodes(hasText(text) and shown).onFirst().fetchSemanticsNode().positionInRoot.y
        // Keeps buttons whose vertical centre is at or below the text's top, then takes the
        // highest of them. With the text's top at 300, a 48-high button at 280 has its centre at
        // 304 and counts. minBy throws if no button qualifies.
        val id = compose.onAllNodes(hasText(label) and shown).fetchSemanticsNodes()
            .filter { it.positionInRoot.y + it.size.height / 2 >= top }.minBy { it.positionInRoot.y }.id
        return compose.onNode(SemanticsMatcher("$label below $text") { it.id == id })
    }

    /**
     * The first editable field inside the open dialog.
     */
    private fun dialogField(): SemanticsNodeInteraction = compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog())).onFirst()

    private fun invite(email: String, role: String? = null) {
        click(compose.onAllNodes(hasContentDescription("Invite by Gmail")).onFirst())
        // An empty address types nothing, so the dialog submits blank. The role is tapped only
        // when given; otherwise the dialog's default is used.
        if (email.isNotEmpty()) dialogField().performTextInput(email)
        role?.let { click(inDialog(it)) }
        click(inDialog("Invite"))
    }

    @Test fun membersInviteAndRename() {
        val f = family()
        member(f, "Pat", "parent", "pat@gmail.com")
        member(f, "Ada", "child", points = 12)
        openFamily()
        waitFor("Rivers")
        waitFor("Ada")
        waitFor("Child · 12 pts")

        click(below("Ada", "Rename"))
        waitFor("Rename Ada")
        dialogField().performTextReplacement("Ann")
        click(inDialog("Save"))
        // Index 1 is the child, the second member seeded.
        waitUntil { server.state.members[1].username == "Ann" }
        waitFor("Ann")

        click(below("Rivers", "Rename"))
        dialogField().performTextReplacement("Brooks")
        click(inDialog("Save"))
        waitUntil { f.name == "Brooks" }
        waitFor("Brooks")

        invite("")
        waitFor("Please enter a Gmail address")
        // The non-Gmail address adds no member: the assertion below finds only the two Gmail
        // invites, the first with the default child role.
        invite("bo@yahoo.com")
        invite("bo@gmail.com")
        invite("kim@gmail.com", "Parent")
        waitUntil { server.state.members.size == 4 }
        assertEquals(
            listOf("bo@gmail.com child true", "kim@gmail.com parent true"),
            server.state.members.drop(2).map { "${it.googleEmail} ${it.role} ${it.pending}" },
        )
        scrollDownTo("kim@gmail.com")
        scrollDownTo("Pending")
    }

    @Test fun pointsHistoryAdjustAndLeaderboard() {
        val f = family()
        member(f, "Pat", "parent", "pat@gmail.com")
        val ada = member(f, "Ada", "child")
        val bo = member(f, "Bo", "child")
        earned(ada, 5, "Dishes")
        earned(bo, 9, "Trash")
        openFamily()
        tap("Points history")
        waitFor("Ada's points")
        waitFor("Dishes")
        waitFor("+5")
        // A 5-point balance adjusted by -3 leaves 2, as the confirmation shows.
        type("Adjust", "-3")
        type("Note (optional)", "Broke a cup")
        click(inDialog("Adjust points"))
        waitFor("Saved. New balance: 2 pts")
        assertEquals(2, ada.points)
        assertEquals("Broke a cup", server.state.transactions.last().note)
        waitFor("Broke a cup")
        click(inDialog("Close"))
        waitFor("Child · 2 pts")

        tap("Leaderboard")
        waitFor("This week")
        waitFor("#2")
        // Collects every text inside the dialog in tree order, flattening nodes that hold several
        // texts.
        val rows = compose.onAllNodes(hasAnyAncestor(isDialog())).fetchSemanticsNodes()
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        // Only points earned this week count; Bo leads.
        assertEquals(listOf("#1", "Bo", "9 pts", "#2", "Ada", "5 pts"), rows.dropWhile { it != "#1" }.take(6))
    }

    @Test fun savedAdjustmentIsNotReportedAsNotSavedWhenTheHistoryReloadFails() {
        val model = PointsViewModel(object : PointsRepository(KtorApi(TokenDataStore(app), baseUrl = server.baseUrl)) {
            // The adjustment succeeds with a new balance of 7, while every history reload fails.
            override suspend fun adjust(childId: Int, delta: Int, note: String) = 7
            override suspend fun history(childId: Int?): List<PointTransactionDto> = throw IOException("Connection reset")
        })
        model.adjust(5, "2", "Helped")
        // Runs the main looper so the adjustment's coroutine finishes and its events are emitted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(PointsEvent.Adjusted(7), PointsEvent.Message("Couldn't load points history")),
            runBlocking { withTimeout(5_000) { model.events.take(2).toList() } },
        )
    }

    @Test fun leaveThenDeleteAfterTypingDelete() {
        val f = family()
        member(f, "Pat", "parent", "pat@gmail.com")
        member(f, "Sam", "parent", "sam@gmail.com")
        openFamily()
        // The setup sections grow once loaded; the buttons are below them.
        scrollDownTo("Parent summary")
        scrollDownTo("Leave family")
        tap("Leave family")
        click(inDialog("Leave"))
        waitFor("Sign in with Google")
        // Leaving removes only this parent's membership and signs them out; the other parent
        // remains.
        assertEquals(listOf("Sam"), server.state.members.map { it.username })

        // The next Google sign-in returns the remaining parent's account.
        SignInStandIn.setAccount("sam@gmail.com", "Sam")
        tap("Sign in with Google")
        tap("Family")
        scrollDownTo("Parent summary")
        scrollDownTo("Delete family")
        tap("Delete family")
        dialogField().performTextInput("delete")
        click(inDialog("Delete family"))
        // Lower-case input is refused: confirmation needs the exact upper-case word, and the
        // family stays.
        waitFor("Type DELETE to confirm")
        assertEquals(listOf(f), server.state.families)

        tap("Delete family")
        dialogField().performTextInput("DELETE")
        click(inDialog("Delete family"))
        // Deletion removes the family and signs the parent out.
        waitUntil { server.state.families.isEmpty() }
        waitFor("Sign in with Google")
    }
}
