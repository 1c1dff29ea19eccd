/*
 * Serializable result holding one chore, an assignment id and a child id.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PlinkoResponse(
    val chore: PlinkoChoreDto,
    val assignment_id: Int,
    val child_id: Int
)
