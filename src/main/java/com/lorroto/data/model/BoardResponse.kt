/*
 * Deserialized board payload; defaults let missing JSON keys decode as empty lists, or null games.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BoardResponse(
    val children: List<BoardChildDto> = emptyList(),
    val draft_chores: List<DraftChoreDto> = emptyList(),
    val games: BoardGamesDto? = null,
    val parents: List<BoardParentDto> = emptyList(),
)
