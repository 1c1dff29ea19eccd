package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Streak and minigame setting toggles.
 *
 * Every field has a default, so a response that omits a field still
 * parses and takes the default value.
 */
@Serializable
data class GameSettingsDto(
    val streaks: Boolean = true,
    val early_bird: Boolean = true,
    val weekly_bonus_cap: Int = 50,
    // Family goal toggle + reward.
    val family_goal: Boolean = false,
    val family_goal_reward: String? = null,

    // Per-minigame toggles.
    val chore_wheel: Boolean = true,
    val mystery_cards: Boolean = true,
    val draft_order: Boolean = true,
    val auction: Boolean = true
)
