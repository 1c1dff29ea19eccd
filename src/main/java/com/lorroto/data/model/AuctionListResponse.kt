/*
 * Serializable auction list payload with an enabled flag; absent fields decode as an empty list
 * and true.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuctionListResponse(
    val auctions: List<AuctionDto> = emptyList(),
    val enabled: Boolean = true
)
