/*
 * Serializable result that pairs a PointTransactionDto with an Int child_points value.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AdjustPointsResponse(
    val transaction: PointTransactionDto,
    val child_points: Int,
)
