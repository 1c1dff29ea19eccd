/*
 * Holds a list of redemption requests that kotlinx.serialization reads from and writes to the key
 * "requests".
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Decoding requires "requests" to be present because it has no default.
 */
@Serializable
data class RedemptionListResponse(
    val requests: List<RedemptionRequestDto>,
)
