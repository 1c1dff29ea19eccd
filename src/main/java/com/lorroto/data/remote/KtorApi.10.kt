package com.lorroto.data.remote

import com.lorroto.data.model.AuctionListResponse
import com.lorroto.data.model.BoardResponse
import com.lorroto.data.model.DraftOrderResponse
import com.lorroto.data.model.DraftPickRequest
import com.lorroto.data.model.GamesResponse
import com.lorroto.data.model.PlinkoRequest
import com.lorroto.data.model.PlinkoResponse
import com.lorroto.data.model.SpinResponse
import io.ktor.client.call.body
import io.ktor.http.HttpMethod

/**
 * Each call decodes its reply with Ktor's body() into the declared return type, and a reply that
 * doesn't fit that type throws at the call site. The paths have no leading slash, and the trailing
 * slashes on games/ and auctions/ are part of the path.
 */
class KtorApi : ApiService, DeviceApi, FamilySetupApi, AgendaApi {
    // ---------- Games ----------
    override suspend fun games(): GamesResponse = send(HttpMethod.Get, "api/games/").body()
    override suspend fun spinBonusWheel(): SpinResponse = send(HttpMethod.Post, "api/games/spin").body()

    // ---------- Dashboard: Board / Plinko / Draft ----------
    override suspend fun dashboardBoard(): BoardResponse = send(HttpMethod.Get, "api/dashboard/board").body()
    override suspend fun plinko(body: PlinkoRequest): PlinkoResponse =
        send(HttpMethod.Post, "api/dashboard/plinko") { json(body) }.body()
    override suspend fun draftOrder(): DraftOrderResponse = send(HttpMethod.Post, "api/dashboard/draft/order").body()
    /**
     * The pick reply is decoded as PlinkoResponse, the same type plinko returns, so changing that
     * model changes how both replies are parsed.
     */
    override suspend fun draftPick(body: DraftPickRequest): PlinkoResponse =
        send(HttpMethod.Post, "api/dashboard/draft/pick") { json(body) }.body()

    // ---------- Auction ----------
    override suspend fun auctions(): AuctionListResponse = send(HttpMethod.Get, "api/auctions/").body()
}
