/*
 * Serializable payload of child_id, an Int delta and a note; property names become JSON keys
 * verbatim.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AdjustPointsRequest(
    val child_id: Int,
    val delta: Int,
    val note: String,
)
