/*
 * Serializable chore record holding an integer id, a title and an integer point value.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PlinkoChoreDto(
    val id: Int,
    val title: String,
    val points: Int,
)
