/*
 * Serializable wrapper whose only field holds the list of leaderboard entry rows.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardResponse(
    val leaderboard: List<LeaderboardEntryDto>,
)
