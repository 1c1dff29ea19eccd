package com.lorroto.data.remote

import com.lorroto.data.model.LeaderboardResponse
import com.lorroto.data.model.ListItemResponse
import com.lorroto.data.model.ListItemTextRequest
import com.lorroto.data.model.ListItemUpdateRequest
import com.lorroto.data.model.ListNameRequest
import com.lorroto.data.model.ListWrapper
import io.ktor.client.call.body
import io.ktor.http.HttpMethod

// The list, list item and leaderboard endpoints of KtorApi. They rely on the members below,
// which are declared elsewhere in the class:
//   private suspend fun send(method: HttpMethod, path: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse
//   private fun HttpRequestBuilder.json(body: Any)
class KtorApi : ApiService, DeviceApi, FamilySetupApi, AgendaApi {

    override suspend fun renameList(listId: Int, body: ListNameRequest): ListWrapper =
        send(HttpMethod.Patch, "api/lists/$listId") { json(body) }.body()

    override suspend fun deleteList(listId: Int) { send(HttpMethod.Delete, "api/lists/$listId") }

    override suspend fun addListItem(listId: Int, body: ListItemTextRequest): ListItemResponse =
        send(HttpMethod.Post, "api/lists/$listId/items") { json(body) }.body()

    /**
     * Item routes are keyed by the item id alone, under "api/lists/items/", so callers need not
     * know which list owns the item.
     */
    override suspend fun updateListItem(
        itemId: Int,
        body: ListItemUpdateRequest,
    ): ListItemResponse = send(HttpMethod.Patch, "api/lists/items/$itemId") { json(body) }.body()

    /**
     * The response is discarded without reading a body, so nothing comes back to the caller.
     */
    override suspend fun deleteListItem(itemId: Int) {
        send(HttpMethod.Delete, "api/lists/items/$itemId")
    }

    /**
     * Sent as a POST with no request body; the reply is read as a whole ListWrapper, like
     * renameList.
     */
    override suspend fun clearDoneItems(listId: Int): ListWrapper =
        send(HttpMethod.Post, "api/lists/$listId/clear-done").body()

    override suspend fun weeklyLeaderboard(): LeaderboardResponse =
        send(HttpMethod.Get, "api/leaderboard/weekly").body()

}
