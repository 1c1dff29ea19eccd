/*
 * Serializable payload carrying one child id and a list of chore ids.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PlinkoRequest(
    val child_id: Int,
    val chore_ids: List<Int>
)
