package com.lorroto

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.Reward

/** Job 15: the child's rewards store. */
class RewardsStoreTest : AppTest() {
    // tap() without its performScrollTo, which never returns where a scroll is needed.
    private fun click(text: String) {
        waitFor(text)
        node(text).performClick()
        compose.waitForIdle()
    }

    @Test fun redeemsWhatPointsAllowAndSaysWhenTooFew() {
        val fam = family()
        member(fam, "Pat", "parent", "pat@gmail.com")
        val kid = member(fam, "Kim", "child", "kim@gmail.com", points = 20)
        val iceCream = Reward(server.state.nextId(), fam, "Ice cream", "One scoop", 15)
        server.state.rewards += iceCream
        server.state.rewards += Reward(server.state.nextId(), fam, "Movie night", "", 50)
        signIn("kim@gmail.com")
        click("Rewards")
        waitFor("20 pts")
        waitFor("One scoop")
        waitFor("Movie night")
        compose.onAllNodesWithText("Redeem")[0].performClick()
        waitFor("Requested: Ice cream")
        compose.onAllNodesWithText("Redeem")[1].performClick()
        waitFor("Not enough points yet.")
        // One request, waiting for the parent.
        val request = server.state.redemptions.single()
        assertEquals(iceCream, request.reward)
        assertEquals(kid, request.child)
        assertEquals("pending", request.status)
    }
}
