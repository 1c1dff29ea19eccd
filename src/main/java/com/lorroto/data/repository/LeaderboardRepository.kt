package com.lorroto.data.repository

import com.lorroto.data.model.LeaderboardEntryDto
import com.lorroto.data.remote.ApiService

/** Reads the weekly points leaderboard. */
open class LeaderboardRepository(private val api: ApiService) {

    /** The current week's leaderboard entries. */
    open suspend fun weekly(): List<LeaderboardEntryDto> = api.weeklyLeaderboard().leaderboard
}
