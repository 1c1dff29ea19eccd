package com.lorroto

import com.lorroto.data.model.FamilyGoalDto
import com.lorroto.data.model.PointTransactionDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The texts the points history and the family goal show. */
class ModelLabelsTest {
    private fun label(reason: String, note: String?) = PointTransactionDto(1, 2, 5, 5, reason, note).label

    @Test fun pointTransactionLabel() {
        // The bonus reasons keep their own label whatever the note says.
        assertEquals("Bonus wheel", label("bonus_spin", "Spin"))
        assertEquals("Early-bird bonus: 7:02", label("early_bird", "Early: 7:02"))
        assertEquals("Early-bird bonus", label("early_bird", null))
        // Otherwise a note wins over the fixed label; a blank one doesn't.
        assertEquals("Dishes", label("chore_approved", "Dishes"))
        assertEquals("Chore approved", label("chore_approved", " "))
        assertEquals("Starting balance", label("opening_balance", null))
        assertEquals("Adjustment", label("adjustment", ""))
        assertEquals("Reward redeemed", label("reward_redeemed", null))
        assertEquals("mystery", label("mystery", null))
    }

    @Test fun familyGoalLine() {
        assertNull(FamilyGoalDto(enabled = false, due = 3).line)
        assertEquals(
            "Family goal: finish every chore on time this week to earn the family reward.",
            FamilyGoalDto(enabled = true, reward = " ").line,
        )
        assertEquals(
            "Family goal: 2 of 3 chores done on time this week. Keep going for pizza!",
            FamilyGoalDto(enabled = true, reward = "pizza", due = 3, done_on_time = 2).line,
        )
        // Missed chores win over the progress line.
        assertEquals(
            "Family goal: 1 chore missed this week. Try again next week!",
            FamilyGoalDto(enabled = true, due = 3, done_on_time = 2, missed = 1).line,
        )
        assertEquals(
            "Family goal: 2 chores missed this week. Try again next week!",
            FamilyGoalDto(enabled = true, due = 3, missed = 2).line,
        )
    }
}
