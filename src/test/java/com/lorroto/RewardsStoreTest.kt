/*
 * Checks a child's rewards store: with 20 points the child can redeem the 15-point reward, and
 * trying the 50-point one shows a too-few-points message instead. Afterwards the server must hold
 * exactly one pending redemption, for the affordable reward and this child.
 */
package com.lorroto

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.Reward

/** Job 15: the child's rewards store. */
class RewardsStoreTest : AppTest() {
    @Test fun redeemsWhatPointsAllowAndSaysWhenTooFew() {
        val fam = family()
        member(fam, "Pat", "parent", "pat@gmail.com")
        val kid = member(fam, "Kim", "child", "kim@gmail.com", points = 20)
        val iceCream = Reward(server.state.nextId(), fam, "Ice cream", "One scoop", 15)
        server.state.rewards += iceCream
        server.state.rewards += Reward(server.state.nextId(), fam, "Movie night", "", 50)
        signIn("kim@gmail.com")
        tap("Rewards")
        waitFor("20 pts")
        waitFor("One scoop")
        waitFor("Movie night")
        // The first shown Redeem is the 15-point ice cream, which 20 points cover.
        click(compose.onAllNodes(hasText("Redeem") and shown)[0])
        waitFor("Requested: Ice cream")
        // The second is the 50-point movie night, above the child's points.
        click(compose.onAllNodes(hasText("Redeem") and shown)[1])
        waitFor("Not enough points yet.")
        // One request, waiting for the parent.
        val request = server.state.redemptions.single()
        assertEquals(iceCream, request.reward)
        assertEquals(kid, request.child)
        assertEquals("pending", request.status)
    }
}
