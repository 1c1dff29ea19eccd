/*
 * Serializable leaderboard row for one child: id, name, points and rank.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardEntryDto(
    val child_id: Int,
    val name: String,
    val points: Int,
    val rank: Int,
)
