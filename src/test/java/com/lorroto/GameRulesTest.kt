package com.lorroto

import com.lorroto.data.model.DraftChoreDto
import com.lorroto.ui.games.daysToNextSpin
import com.lorroto.ui.games.spinMessage
import com.lorroto.ui.games.wheelTarget
import com.lorroto.ui.plinko.PlinkoPhysics
import com.lorroto.ui.plinko.bucketsFor
import com.lorroto.ui.plinko.cardOrderFor
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules under job 16's games: spin wording and milestones, the draw, the board and the wheel.
 * In the sandbox: kotlin.random.Random's first use reads android.os.Build, which fails outside it
 * and then breaks the Robolectric tests that follow in the same JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class GameRulesTest {
    @Test fun spinMessageSaysHowMuchOfTheWinCounted() {
        assertEquals("You won 5 bonus points!", spinMessage(5, 5))
        assertEquals("You won 10! 4 added (weekly bonus limit reached).", spinMessage(10, 4))
        assertEquals("You won 3, but you've reached this week's bonus limit.", spinMessage(3, 0))
    }

    @Test fun daysToNextSpinCountsToTheNextMilestone() {
        assertEquals(3, daysToNextSpin(0))
        assertEquals(2, daysToNextSpin(5))
        // On a milestone the next one counts, and past 30 every 30 days.
        assertEquals(7, daysToNextSpin(7))
        assertEquals(30, daysToNextSpin(30))
        assertEquals(1, daysToNextSpin(59))
    }

    @Test fun bucketsForKeepsTheChildsChoresCappedAt12() {
        val mine = (1..15).map { DraftChoreDto(it, "c$it", it, listOf(7, 8)) }
        val others = listOf(DraftChoreDto(99, "x", 1, listOf(8)), DraftChoreDto(98, "y", 1))
        val got = bucketsFor(7, others + mine, Random(1))
        assertEquals(12, got.size)
        assertTrue(got.all { it in mine })
        assertEquals(12, got.distinct().size)
    }

    @Test fun cardOrderPutsTheWinnerUnderTheTappedCard() {
        assertEquals(listOf(0, 3, 1, 2), cardOrderFor(4, tapped = 1, winner = 3))
        assertEquals(listOf(1, 2, 0), cardOrderFor(3, tapped = 2, winner = 0))
        assertEquals(listOf(0, 1, 2), cardOrderFor(3, tapped = 2, winner = 2))
    }

    @Test fun plinkoRunsLandInTheChosenBucket() {
        val rnd = Random(42)
        for (count in listOf(1, 3, 12)) for (index in 0 until count) for (fromX in listOf(null, 25f, 75f)) {
            val run = PlinkoPhysics.planDrop(index, count, rnd, fromX)
            val end = run.frames.last()
            assertEquals(index, run.bucket)
            assertEquals("count $count index $index from $fromX", index, PlinkoPhysics.bucketOf(end.x, count))
            assertTrue(end.y >= PlinkoPhysics.BUCKET_TOP)
        }
        assertEquals(3, PlinkoPhysics.bucketOf(PlinkoPhysics.W, 4))
        assertEquals(0, PlinkoPhysics.bucketOf(-1f, 4))
        assertEquals(PlinkoPhysics.AIM_MIN, PlinkoPhysics.clampAim(3f))
        assertEquals(PlinkoPhysics.AIM_MAX, PlinkoPhysics.clampAim(99f))
    }

    @Test fun wheelTargetTurnsForwardAndStopsOnTheSlice() {
        assertEquals(2070f, wheelTarget(2, 8))
        for ((index, count, current) in listOf(Triple(0, 8, 0f), Triple(5, 8, 400f), Triple(2, 3, 2070f), Triple(0, 0, 10f))) {
            val t = wheelTarget(index, count, current)
            assertTrue(t - current > 4 * 360f)
            // Slice index sits at 12 o'clock: its angle plus the turn is a whole number of turns.
            assertEquals(0f, (t + index * 360f / count.coerceAtLeast(1)) % 360f, 0.01f)
        }
        assertEquals(wheelTarget(1, 4) + 7f, wheelTarget(1, 4, jitter = 7f))
    }
}
