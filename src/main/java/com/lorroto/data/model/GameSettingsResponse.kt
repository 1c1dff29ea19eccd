/*
 * Wraps the streak and minigame toggles under one settings key for decoding.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Unlike the fields inside it, settings has no default, so a response missing it fails to decode.
 */
@Serializable
data class GameSettingsResponse(
    val settings: GameSettingsDto
)
