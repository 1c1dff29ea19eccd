package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys as written, and any key with a default may be absent when
 * decoding.
 */
@Serializable
data class AuctionDto(
    val id: Int,
    val chore: PlinkoChoreDto,
    val status: String,
    val bid_count: Int = 0,
    val bidder_ids: List<Int> = emptyList(),
    val winner: AuctionWinnerDto? = null,
    val winning_bid: Int? = null,
    val my_bid: Int? = null,
) {
    /**
     * Case-sensitive exact match, so "Open" or any other status counts as not open.
     */
    val isOpen get() = status == "open"
}
