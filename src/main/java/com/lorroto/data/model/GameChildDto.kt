/*
 * Serializable record of one child's game counters, keyed by child_id.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Only child_id is required; an absent name decodes as null and absent counters as zero.
 */
@Serializable
data class GameChildDto(
    val child_id: Int,
    val name: String? = null,
    val streak: Int = 0,
    val best_streak: Int = 0,
    val bonus_spins: Int = 0,
    val bonus_this_week: Int = 0,
    val weekly_bonus_cap: Int = 0,
)
