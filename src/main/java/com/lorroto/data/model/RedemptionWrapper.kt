/*
 * Pairs a redemption request with an optional point total, which is null when absent.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RedemptionWrapper(
    val request: RedemptionRequestDto,
    val child_points: Int? = null,
)
