package com.lorroto.data.remote

import com.lorroto.data.model.ListNameRequest
import com.lorroto.data.model.ListWrapper
import com.lorroto.data.model.ListsResponse
import com.lorroto.data.model.RedemptionWrapper
import com.lorroto.data.model.RewardListResponse
import com.lorroto.data.model.RewardRequest
import com.lorroto.data.model.RewardWrapper
import io.ktor.client.call.body
import io.ktor.http.HttpMethod

// This file is one part of a larger KtorApi class. It holds the reward and list
// endpoints, each of which sends a request and decodes the response body.
// Members used here but declared in other parts:
//   private suspend fun send(method: HttpMethod, path: String, block: HttpRequestBuilder.() -> Unit = ...): HttpResponse
//   private fun HttpRequestBuilder.json(body: Any)
class KtorApi : ApiService, DeviceApi, FamilySetupApi, AgendaApi {

    // ---- Rewards ----

    override suspend fun listRewards(): RewardListResponse =
        send(HttpMethod.Get, "api/rewards/").body()

    /**
     * Redeeming sends no request body; the reward is chosen only by the id in the path.
     */
    override suspend fun redeemReward(id: Int): RedemptionWrapper =
        send(HttpMethod.Post, "api/rewards/$id/redeem").body()

    /**
     * Collection paths end in a slash while single-item paths do not; keep each path exactly as
     * written.
     */
    override suspend fun createReward(body: RewardRequest): RewardWrapper =
        send(HttpMethod.Post, "api/rewards/") { json(body) }.body()

    override suspend fun updateReward(id: Int, body: RewardRequest): RewardWrapper =
        send(HttpMethod.Patch, "api/rewards/$id") { json(body) }.body()

    override suspend fun deleteReward(id: Int) {
        // The response is not decoded, so callers learn only that the call returned; any body the
        // server sends is ignored.
        send(HttpMethod.Delete, "api/rewards/$id")
    }

    // ---- Lists ----

    override suspend fun listLists(): ListsResponse = send(HttpMethod.Get, "api/lists/").body()

    override suspend fun createList(body: ListNameRequest): ListWrapper =
        send(HttpMethod.Post, "api/lists/") { json(body) }.body()

}
