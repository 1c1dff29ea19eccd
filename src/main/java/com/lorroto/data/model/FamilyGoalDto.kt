/*
 * Serializable weekly family-goal state whose line property turns the counts into one message, or
 * null when the goal is disabled.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FamilyGoalDto(
    val enabled: Boolean = false,
    val reward: String? = null,
    val due: Int = 0,
    val done_on_time: Int = 0,
    val missed: Int = 0,
    val met: Boolean = false,
) {
    val line: String?
        get() {
            if (!enabled) return null
            val r = (reward ?: "").takeIf { it.isNotBlank() } ?: "the family reward"
            // Any miss outranks progress: missed = 2 gives "2 chores missed", while missed = 1
            // drops the plural "s".
            if (missed > 0) return "Family goal: $missed chore${if (missed > 1) "s" else ""} missed this week. Try again next week!"
            if (due == 0) return "Family goal: finish every chore on time this week to earn $r."
            return "Family goal: $done_on_time of $due chores done on time this week. Keep going for $r!"
        }
}
