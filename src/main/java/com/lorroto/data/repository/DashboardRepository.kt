package com.lorroto.data.repository

import com.lorroto.data.model.BoardChildDto
import com.lorroto.data.model.BoardResponse
import com.lorroto.data.model.DraftPickRequest
import com.lorroto.data.model.PlinkoChoreDto
import com.lorroto.data.model.PlinkoRequest
import com.lorroto.data.remote.ApiService

/**
 * Repository over the dashboard API: the board, the draft order,
 * draft picks and plinko draws.
 */
open class DashboardRepository(private val api: ApiService) {

    /**
     * Returns the API response whole, unlike the other calls here, which each unwrap one field. It
     * is open so a test double can override it.
     */
    open suspend fun board(): BoardResponse = api.dashboardBoard()

    /** Current draft order. */
    open suspend fun draftOrder(): List<BoardChildDto> = api.draftOrder().order

    /** Draws a plinko chore for [childId] from [choreIds] and returns the drawn chore. */
    open suspend fun draw(childId: Int, choreIds: List<Int>): PlinkoChoreDto =
        api.plinko(PlinkoRequest(childId, choreIds)).chore

    /** Submits a draft pick of [choreId] for [childId]. */
    open suspend fun pick(childId: Int, choreId: Int): PlinkoChoreDto =
        api.draftPick(DraftPickRequest(childId, choreId)).chore
}
