package com.lorroto.ui.games

import com.lorroto.data.model.AuctionDto

/** One-line status for an auction row: its worth and bid count, or who won. */
fun auctionStatusLine(a: AuctionDto): String = when (a.status) {
    "open" -> "Worth ${a.chore.points} pts · ${a.bid_count} bid${if (a.bid_count == 1) "" else "s"}"
    "closed" -> "${a.winner?.name ?: "Someone"} won it for ${a.winning_bid} pts"
    else -> "Cancelled"
}
