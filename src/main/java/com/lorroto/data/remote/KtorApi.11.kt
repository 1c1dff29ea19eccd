package com.lorroto.data.remote

import com.lorroto.data.model.AdjustPointsRequest
import com.lorroto.data.model.AdjustPointsResponse
import com.lorroto.data.model.AuctionWrapper
import com.lorroto.data.model.BidRequest
import com.lorroto.data.model.InviteLinkRequest
import com.lorroto.data.model.InviteLinkResponse
import com.lorroto.data.model.OpenAuctionRequest
import com.lorroto.data.model.PointHistoryResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class KtorApi @Inject constructor(
    private val client: HttpClient,
    private val tokenStore: TokenStore,
    private val errorParser: ErrorParser,
) : ApiService, DeviceApi, FamilySetupApi, AgendaApi {

    private suspend fun send(
        method: HttpMethod,
        path: String,
        block: HttpRequestBuilder.() -> Unit = {},
    ): HttpResponse {
        // Leading slashes are stripped so each path is joined as relative to the client's base
        // URL; a leading slash would start from the host root instead.
        val r = client.request(path.trimStart('/')) {
            this.method = method
            // Auth via Authorization header from the access token in TokenStore.
            val access = tokenStore.access.first()
            if (access != null) header(HttpHeaders.Authorization, "Bearer $access")
            block()
        }
        // Any non-2xx status becomes an ApiException, so callers only ever receive successful
        // responses.
        if (!r.status.isSuccess()) {
            // If the error body can't be read, an empty string is parsed instead, so the status
            // code is still thrown.
            val text = runCatching { r.bodyAsText() }.getOrDefault("")
            throw ApiException(r.status.value, errorParser.extractMessage(text))
        }
        return r
    }

    // ---- Auctions
    override suspend fun openAuction(body: OpenAuctionRequest) =
        send(HttpMethod.Post, "api/auctions/") { json(body) }.body<AuctionWrapper>()
    override suspend fun bid(auctionId: Int, body: BidRequest) =
        send(HttpMethod.Post, "api/auctions/$auctionId/bid") { json(body) }.body<AuctionWrapper>()
    override suspend fun closeAuction(auctionId: Int) =
        send(HttpMethod.Post, "api/auctions/$auctionId/close").body<AuctionWrapper>()
    /**
     * Only success matters here; the response body is ignored.
     */
    override suspend fun cancelAuction(auctionId: Int) {
        send(HttpMethod.Delete, "api/auctions/$auctionId")
    }

    // ---- Points
    override suspend fun pointsHistory(childId: Int?, limit: Int) =
        send(HttpMethod.Get, "api/points/history/") {
            // Without a childId, the child_id parameter is omitted entirely.
            if (childId != null) parameter("child_id", childId)
            parameter("limit", limit)
        }.body<PointHistoryResponse>()
    override suspend fun adjustPoints(body: AdjustPointsRequest) =
        send(HttpMethod.Post, "api/points/adjust") { json(body) }.body<AdjustPointsResponse>()

    // ---- Invite links
    override suspend fun createInviteLink(familyId: Int, body: InviteLinkRequest) =
        send(HttpMethod.Post, "api/families/$familyId/invite-links") { json(body) }.body<InviteLinkResponse>()

}
