/*
 * Wraps a list of chores as one serializable response body.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * The chores property has no default, so decoding fails when that key is absent.
 */
@Serializable
data class ChoreListResponse(
    val chores: List<ChoreDto>,
)
