/*
 * Wraps the points endpoints: one call reads transaction history and the other applies a change to
 * a child's points.
 */
package com.lorroto.data.repository

import com.lorroto.data.model.AdjustPointsRequest
import com.lorroto.data.model.PointTransactionDto
import com.lorroto.data.remote.ApiService

/** Access to the points endpoints. */
open class PointsRepository(private val api: ApiService) {

    /**
     * Passes childId through even when it is null, and always asks for 50 entries with no offset.
     */
    open suspend fun history(childId: Int?): List<PointTransactionDto> =
        api.pointsHistory(childId, limit = 50).transactions

    /**
     * Returns the child_points field of the response rather than the delta.
     */
    open suspend fun adjust(childId: Int, delta: Int, note: String): Int =
        api.adjustPoints(AdjustPointsRequest(childId, delta, note.trim())).child_points
}
