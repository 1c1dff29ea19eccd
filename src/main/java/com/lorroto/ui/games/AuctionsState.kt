/*
 * Immutable snapshot for the auction screen: list, enabled flag, busy flag, pending message.
 */
package com.lorroto.ui.games

import com.lorroto.data.model.AuctionDto

data class AuctionsState(
    val auctions: List<AuctionDto> = emptyList(),
    val enabled: Boolean = false,
    val busy: Boolean = false,
    val message: String? = null,
)
