/*
 * Holds a decoded games payload of settings, wheel numbers, children and an optional family goal.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing any key still decodes.
 */
@Serializable
data class GamesResponse(
    val settings: GameSettingsDto = GameSettingsDto(),
    val wheel: List<Int> = emptyList(),
    val children: List<GameChildDto> = emptyList(),
    val family_goal: FamilyGoalDto? = null,
)
