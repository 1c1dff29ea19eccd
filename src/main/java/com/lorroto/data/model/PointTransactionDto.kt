package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PointTransactionDto(
    val id: Int,
    val user_id: Int,
    val delta: Int,
    val balance_after: Int,
    val reason: String,
    val note: String? = null,
    val created_at: String? = null,
) {
    /** Display label for the transaction, derived from its reason and note. */
    val label: String
        get() = when {
            reason == "bonus_spin" -> "Bonus wheel"
            // Note "Early: 7:02" gives "Early-bird bonus: 7:02"; a null note gives plain
            // "Early-bird bonus".
            reason == "early_bird" -> "Early-bird bonus${note?.removePrefix("Early: ")?.let { ": $it" } ?: ""}"
            // Checked after the two bonus reasons, so a non-blank note overrides every fixed label
            // below.
            !note.isNullOrBlank() -> note
            reason == "chore_approved" -> "Chore approved"
            reason == "opening_balance" -> "Starting balance"
            reason == "adjustment" -> "Adjustment"
            reason == "reward_redeemed" -> "Reward redeemed"
            else -> reason
        }

    /** First ten characters of created_at (the date part), or empty when absent. */
    val date: String
        get() = created_at?.take(10) ?: ""
}
