/*
 * Wraps the auction endpoints of ApiService. Each method forwards to one API call, builds the
 * request body from plain Int arguments and, for open, bid and close, returns only the auction
 * taken from the response.
 */
package com.lorroto.data.repository

import com.lorroto.data.model.AuctionDto
import com.lorroto.data.model.AuctionListResponse
import com.lorroto.data.model.BidRequest
import com.lorroto.data.model.OpenAuctionRequest
import com.lorroto.data.remote.ApiService

open class AuctionRepository(private val api: ApiService) {
    open suspend fun list(): AuctionListResponse = api.auctions()
    open suspend fun open(choreId: Int): AuctionDto = api.openAuction(OpenAuctionRequest(choreId)).auction
    open suspend fun bid(auctionId: Int, amount: Int): AuctionDto = api.bid(auctionId, BidRequest(amount)).auction
    open suspend fun close(auctionId: Int): AuctionDto = api.closeAuction(auctionId).auction
    /**
     * Returns nothing, and whatever the API call returns is ignored.
     */
    open suspend fun cancel(auctionId: Int) { api.cancelAuction(auctionId) }
}
