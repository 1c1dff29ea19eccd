/*
 * Implements all four API interfaces over one Ktor client. Each public method picks an HTTP method
 * and a relative path, may add a JSON body or query parameters, and goes through send, which
 * prefixes baseUrl and the bearer header. send in turn goes through authed, which handles a single
 * 401 refresh and turns failures into HttpException. refreshAfter serializes token refreshes on
 * refreshLock and writes the new access token back to TokenStore, the only state shared between
 * concurrent calls. uploadProof skips send to post multipart data but still runs inside authed.
 */
package com.lorroto.data.remote

import com.lorroto.data.local.TokenStore
import com.lorroto.data.model.ActionRequest
import com.lorroto.data.model.AddCalendarRequest
import com.lorroto.data.model.AddDisplayRequest
import com.lorroto.data.model.AddDisplayResponse
import com.lorroto.data.model.AdjustPointsRequest
import com.lorroto.data.model.AdjustPointsResponse
import com.lorroto.data.model.AgendaResponse
import com.lorroto.data.model.AppleAuthRequest
import com.lorroto.data.model.AssignChoreRequest
import com.lorroto.data.model.AssignmentListResponse
import com.lorroto.data.model.AssignmentWrapper
import com.lorroto.data.model.AuctionListResponse
import com.lorroto.data.model.AuctionWrapper
import com.lorroto.data.model.BidRequest
import com.lorroto.data.model.BoardResponse
import com.lorroto.data.model.CalendarListResponse
import com.lorroto.data.model.CalendarSuggestionsResponse
import com.lorroto.data.model.CalendarWrapper
import com.lorroto.data.model.ChecklistTickRequest
import com.lorroto.data.model.ChoreListResponse
import com.lorroto.data.model.ChoreWrapper
import com.lorroto.data.model.ConfirmRequest
import com.lorroto.data.model.CreateChoreRequest
import com.lorroto.data.model.DisplayListResponse
import com.lorroto.data.model.DraftOrderResponse
import com.lorroto.data.model.DraftPickRequest
import com.lorroto.data.model.EligibilityRequest
import com.lorroto.data.model.FamilyWrapper
import com.lorroto.data.model.GameSettingsResponse
import com.lorroto.data.model.GamesResponse
import com.lorroto.data.model.GoogleAuthRequest
import com.lorroto.data.model.InviteLinkRequest
import com.lorroto.data.model.InviteLinkResponse
import com.lorroto.data.model.InviteRequest
import com.lorroto.data.model.LeaderboardResponse
import com.lorroto.data.model.ListItemResponse
import com.lorroto.data.model.ListItemTextRequest
import com.lorroto.data.model.ListItemUpdateRequest
import com.lorroto.data.model.ListNameRequest
import com.lorroto.data.model.ListWrapper
import com.lorroto.data.model.ListsResponse
import com.lorroto.data.model.MemberListResponse
import com.lorroto.data.model.MemberWrapper
import com.lorroto.data.model.OpenAuctionRequest
import com.lorroto.data.model.PlinkoRequest
import com.lorroto.data.model.PlinkoResponse
import com.lorroto.data.model.PointHistoryResponse
import com.lorroto.data.model.RedemptionListResponse
import com.lorroto.data.model.RedemptionWrapper
import com.lorroto.data.model.RegisterDeviceRequest
import com.lorroto.data.model.ReminderSettingsResponse
import com.lorroto.data.model.RenameFamilyRequest
import com.lorroto.data.model.RenameMemberRequest
import com.lorroto.data.model.RewardListResponse
import com.lorroto.data.model.RewardRequest
import com.lorroto.data.model.RewardWrapper
import com.lorroto.data.model.SpinResponse
import com.lorroto.data.model.TimezoneRequest
import com.lorroto.data.model.TimezoneResponse
import com.lorroto.data.model.TokenResponse
import com.lorroto.data.model.UnregisterDeviceRequest
import com.lorroto.data.model.UpdateChoreRequest
import com.lorroto.data.model.UserDto
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.parameter
import io.ktor.client.request.preparePost
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * The shared Ktor configuration for the whole API layer:
 *
 *  - ContentNegotiation with [ApiJson].
 *  - expectSuccess = false — callers decide what each status means.
 *  - HttpTimeout — 15s connect, 60s per request.
 */
fun HttpClientConfig<*>.lorroToDefaults() {
    // With this off, Ktor returns 4xx and 5xx responses instead of throwing. authed relies on this
    // to see a 401 and try a refresh before it throws HttpException itself.
    expectSuccess = false

    install(ContentNegotiation) {
        // Registers ApiJson for request and response bodies, so setBody on a model object and
        // body<T>() on a reply both follow its lenient rules, such as ignoring unknown keys.
        json(ApiJson)
    }

    install(HttpTimeout) {
        // The connect limit, 15_000 ms, covers only setting up the connection. The request limit,
        // 60_000 ms, covers the whole exchange up to the full response, and that also caps a slow
        // proof upload.
        connectTimeoutMillis = 15_000
        requestTimeoutMillis = 60_000
    }
}

/**
 * Production API base. Trailing slash is required (relative paths). The system property
 * `lorroto.api.base` replaces it when set, e.g. to reach a server on this machine.
 */
val API_BASE_URL: String
    get() = System.getProperty("lorroto.api.base") ?: "https://chores.example/chores/"

/**
 * Ktor-backed [ApiService]:
 *   - reads the access token off [TokenStore] on every call and sends it as
 *     `Authorization: Bearer`
 *   - on HTTP 401 refreshes once and retries, with concurrent refreshes guarded by a [Mutex]
 *   - turns any final non-success response into an [HttpException]
 *
 * One client backs all four interfaces.
 *
 * Each call decodes its reply with Ktor's body() into the declared return type, and a reply that
 * doesn't fit that type throws at the call site. The paths have no leading slash, and the trailing
 * slashes on games/ and auctions/ are part of the path.
 *
 * baseUrl is joined to paths such as "dashboard" with no separator, so it must end with "/".
 */
class KtorApi(
    private val tokens: TokenStore,
    private val client: HttpClient = platformHttpClient { lorroToDefaults() },
    private val baseUrl: String = API_BASE_URL,
) : ApiService, DeviceApi, FamilySetupApi, AgendaApi {

    // Shared by every call on this instance, so at most one refresh runs at a time. Mutex is not
    // reentrant, so nothing inside refreshAfter may call refreshAfter again.
    private val refreshLock = Mutex()

    /**
     * Runs [attempt] with the current access token. On HTTP 401, if a token was sent and
     * [refreshAfter] yields a new one, runs [attempt] once more with it. A final
     * non-success response is thrown as [HttpException] carrying the status and, when
     * readable, the response body.
     */
    private suspend fun authed(attempt: suspend (String?) -> HttpResponse): HttpResponse {
        // The token is read fresh on each call, so a token saved by a concurrent refresh is used
        // by the next request.
        val bearer = tokens.accessToken()
        var response = attempt(bearer)
        // There is only one retry: if the second attempt also returns 401, it falls through and is
        // thrown. When no bearer was sent, a 401 is thrown at once because there is nothing to
        // refresh from.
        if (response.status.value == 401 && bearer != null) {
            val newAccessToken = refreshAfter(bearer)
            // When refreshAfter returns null, response still holds the first 401, and that is what
            // gets thrown below.
            if (newAccessToken != null) response = attempt(newAccessToken)
        }
        if (response.status.isSuccess()) return response
        val status = response.status.value
        // Reading the body can itself fail, for example on a dropped connection. runCatching turns
        // that into a null body, so the HttpException still carries the status.
        val body = runCatching { response.bodyAsText() }.getOrNull()
        throw HttpException(status, body)
    }

    // Builds each standard request: the path is appended to baseUrl as is, the Authorization
    // header is set when a token exists, and block runs last so callers can add a body, query
    // parameters or more headers. authed re-runs this lambda on a retry, so block is applied again
    // to a fresh builder and must not depend on one-shot state.
    private suspend fun send(
        method: HttpMethod,
        path: String,
        block: HttpRequestBuilder.() -> Unit = {},
    ): HttpResponse = authed { token ->
        client.request {
            // A leading slash in the path would give a double slash: a baseUrl ending in "/" plus
            // "/api/me" yields "//api/me".
            url(baseUrl + path)
            this.method = method
            if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
            block()
        }
    }

    /**
     * Refresh the access token, at most once at a time.
     *
     * [rejected] is the token that was just rejected. If the store already holds something
     * different, another request won the race and this one reuses it. Otherwise we hit the
     * refresh endpoint with the refresh token and store whatever comes back.
     *
     * Returns null when the user has to log in again: no refresh token is stored, the
     * server declined it, or the refresh call failed.
     */
    private suspend fun refreshAfter(rejected: String): String? = refreshLock.withLock {
        // This check comes after taking the lock. If calls A and B both sent token T1 and got 401,
        // A refreshes and stores T2. B then finds T2 here, which differs from T1, and returns it
        // without a second refresh request.
        val current = tokens.accessToken()
        if (current != null && current != rejected) return@withLock current

        // An empty stored refresh token counts as missing, so no request is made and the caller
        // gets its original 401.
        val refreshToken = tokens.refreshToken()?.takeIf { it.isNotEmpty() }
            ?: return@withLock null

        try {
            // Built and executed directly, not through send, so the refresh token rather than the
            // access token is the bearer. A 401 here therefore cannot recurse into authed and
            // trigger another refresh.
            val response = HttpStatement(HttpRequestBuilder().apply {
                url(baseUrl + "api/auth/refresh")
                method = HttpMethod.Post
                header(HttpHeaders.Authorization, "Bearer $refreshToken")
            }, client).execute()
            // A declined refresh returns null without touching the stored tokens, and the caller's
            // 401 is then thrown.
            if (!response.status.isSuccess()) return@withLock null
            val refreshed = response.call.body<TokenResponse>()
            // Only the access token is saved. Saving inside the lock means any call waiting on
            // refreshLock sees the new value in its check above.
            tokens.saveAccessToken(refreshed.access_token)
            refreshed.access_token
        } catch (e: Exception) {
            null
        }
    }

    // Sets the JSON content type and hands body to ContentNegotiation to encode with ApiJson. A
    // null body leaves the request with neither.
    private fun HttpRequestBuilder.json(body: Any?) = body?.let {
        contentType(ContentType.Application.Json)
        if (it is OutgoingContent) {
            setBody(it)
        } else {
            setBody(it)
        }
    }

    // ========================================
    // Authentication
    // ========================================

    override suspend fun googleAuth(body: GoogleAuthRequest): TokenResponse =
        send(HttpMethod.Post, "api/auth/google") { json(body) }.body()

    // Auth calls also go through send, so an access token already stored is attached, and the
    // returned TokenResponse is handed back unsaved.
    override suspend fun appleAuth(body: AppleAuthRequest): TokenResponse =
        send(HttpMethod.Post, "api/auth/apple") { json(body) }.body()

    // Carries the stored access token. With none stored, the request goes out without
    // Authorization, and a 401 reply is thrown at once.
    override suspend fun me(): UserDto = send(HttpMethod.Get, "api/auth/me").body()

    // Chores
    override suspend fun listAssignments(status: String?): AssignmentListResponse =
        send(HttpMethod.Get, "api/chores/assignments/") {
            // Ktor's parameter ignores a null value, so status = null sends the GET with no query
            // string, while status = "x" adds ?status=x.
            parameter("status", status)
        }.body()

    override suspend fun completeAssignment(id: Int): AssignmentWrapper =
        send(HttpMethod.Post, "api/chores/assignments/$id/complete").body()

    override suspend fun tickChecklistStep(id: Int, index: Int, body: ChecklistTickRequest): AssignmentWrapper =
        send(HttpMethod.Put, "api/chores/assignments/$id/checklist/$index") { json(body) }.body()

    override suspend fun approveAssignment(id: Int, body: ActionRequest): AssignmentWrapper =
        send(HttpMethod.Post, "api/chores/assignments/$id/approve") { json(body) }.body()

    override suspend fun rejectAssignment(id: Int): AssignmentWrapper =
        send(HttpMethod.Post, "api/chores/assignments/$id/reject").body()

    override suspend fun uploadProof(
        id: Int,
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ): AssignmentWrapper {
        // Uses preparePost with execute instead of send so the multipart body can be set here.
        // Wrapping it in authed means a 401 still triggers a refresh, and on the retry the whole
        // form is rebuilt from bytes and posted again.
        val response = authed { token ->
            client.preparePost {
                url("${baseUrl}api/chores/assignments/$id/proof")
                if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
                setBody(
                    MultiPartFormDataContent(
                        formData {
                            // The single part, named proof, carries the raw bytes. mimeType
                            // becomes its Content-Type and fileName goes into its
                            // Content-Disposition header.
                            append(
                                "proof",
                                bytes,
                                Headers.build {
                                    append(HttpHeaders.ContentType, mimeType)
                                    append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                                },
                            )
                        },
                    ),
                )
            }.execute()
        }
        // The reply is decoded only after authed has confirmed a success status.
        return response.body()
    }

    override suspend fun updateAssignment(id: Int, dueDate: String?): AssignmentWrapper =
        send(HttpMethod.Patch, "api/chores/assignments/$id") {
            // The JSON body is built by hand so that a null due date is sent
            // as an explicit JSON null.
            setBody(
                TextContent(
                    buildJsonObject {
                        // ApiJson has explicitNulls = false, so encoding a model with a null field
                        // would drop that field. This line keeps it, giving {"due_date":null} for
                        // null and {"due_date":"x"} for dueDate = "x".
                        put("due_date", dueDate?.let(::JsonPrimitive) ?: JsonNull)
                    }.toString(),
                    ContentType.Application.Json,
                ),
            )
        }.body()

    // The response is discarded. Success means send returned without throwing HttpException.
    override suspend fun deleteAssignment(id: Int) {
        send(HttpMethod.Delete, "api/chores/assignments/$id")
    }

    override suspend fun listChores(): ChoreListResponse =
        send(HttpMethod.Get, "api/chores/").body()

    // Sets the JSON content type and body directly instead of through the json helper. Because
    // body is non-null, the request comes out the same.
    override suspend fun createChore(body: CreateChoreRequest): ChoreWrapper =
        send(HttpMethod.Post, "api/chores/") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    override suspend fun updateChore(id: Int, body: UpdateChoreRequest): ChoreWrapper =
        send(HttpMethod.Patch, "api/chores/$id") { json(body) }.body()

    override suspend fun deleteChore(id: Int) {
        send(HttpMethod.Delete, "api/chores/$id")
    }

    override suspend fun assignChore(id: Int, body: AssignChoreRequest): AssignmentWrapper =
        send(HttpMethod.Post, "api/chores/$id/assign") { json(body) }.body()

    override suspend fun setEligibility(choreId: Int, body: EligibilityRequest): ChoreWrapper =
        send(HttpMethod.Put, "api/chores/$choreId/eligibility") { json(body) }.body()

    // status is handled as in listAssignments: null adds no query parameter.
    override suspend fun listRedemptions(status: String?): RedemptionListResponse =
        send(HttpMethod.Get, "api/rewards/requests/") { parameter("status", status) }.body()

    override suspend fun resolveRedemption(id: Int, body: ActionRequest): RedemptionWrapper =
        send(HttpMethod.Post, "api/rewards/requests/$id/resolve") { json(body) }.body()

    // ---- Rewards ----

    override suspend fun listRewards(): RewardListResponse =
        send(HttpMethod.Get, "api/rewards/").body()

    override suspend fun redeemReward(id: Int): RedemptionWrapper =
        send(HttpMethod.Post, "api/rewards/$id/redeem").body()

    override suspend fun createReward(body: RewardRequest): RewardWrapper =
        send(HttpMethod.Post, "api/rewards/") { json(body) }.body()

    override suspend fun updateReward(id: Int, body: RewardRequest): RewardWrapper =
        send(HttpMethod.Patch, "api/rewards/$id") { json(body) }.body()

    override suspend fun deleteReward(id: Int) {
        send(HttpMethod.Delete, "api/rewards/$id")
    }

    // ---- Lists ----

    override suspend fun listLists(): ListsResponse = send(HttpMethod.Get, "api/lists/").body()

    override suspend fun createList(body: ListNameRequest): ListWrapper =
        send(HttpMethod.Post, "api/lists/") { json(body) }.body()

    override suspend fun renameList(listId: Int, body: ListNameRequest): ListWrapper =
        send(HttpMethod.Patch, "api/lists/$listId") { json(body) }.body()

    override suspend fun deleteList(listId: Int) { send(HttpMethod.Delete, "api/lists/$listId") }

    override suspend fun addListItem(listId: Int, body: ListItemTextRequest): ListItemResponse =
        send(HttpMethod.Post, "api/lists/$listId/items") { json(body) }.body()

    override suspend fun updateListItem(
        itemId: Int,
        body: ListItemUpdateRequest,
    ): ListItemResponse = send(HttpMethod.Patch, "api/lists/items/$itemId") { json(body) }.body()

    override suspend fun deleteListItem(itemId: Int) {
        send(HttpMethod.Delete, "api/lists/items/$itemId")
    }

    override suspend fun clearDoneItems(listId: Int): ListWrapper =
        send(HttpMethod.Post, "api/lists/$listId/clear-done").body()

    override suspend fun weeklyLeaderboard(): LeaderboardResponse =
        send(HttpMethod.Get, "api/leaderboard/weekly").body()

// Request functions for listing, inviting, deleting, leaving, renaming and reading
// families and members. They are sent through the shared send helper and decoded
// from the response body.

    override suspend fun listMembers(familyId: Int): MemberListResponse =
        send(HttpMethod.Get, "api/families/$familyId/members").body()

    override suspend fun inviteMember(familyId: Int, body: InviteRequest): MemberWrapper =
        send(HttpMethod.Post, "api/families/$familyId/invite") { json(body) }.body()

    // One of only two DELETE calls here that carry a JSON body; the other is unregister.
    override suspend fun deleteFamily(familyId: Int, body: ConfirmRequest) {
        send(HttpMethod.Delete, "api/families/$familyId") { json(body) }
    }

    override suspend fun leaveFamily(familyId: Int) {
        send(HttpMethod.Post, "api/families/$familyId/leave")
    }

    override suspend fun getFamily(familyId: Int): FamilyWrapper =
        send(HttpMethod.Get, "api/families/$familyId").body()

    override suspend fun renameFamily(familyId: Int, body: RenameFamilyRequest): FamilyWrapper =
        send(HttpMethod.Patch, "api/families/$familyId") { json(body) }.body()

    override suspend fun renameMember(familyId: Int, memberId: Int, body: RenameMemberRequest): MemberWrapper =
        send(HttpMethod.Patch, "api/families/$familyId/members/$memberId") { json(body) }.body()

    // ---------- Games ----------
    override suspend fun games(): GamesResponse = send(HttpMethod.Get, "api/games/").body()
    override suspend fun spinBonusWheel(): SpinResponse = send(HttpMethod.Post, "api/games/spin").body()

    // ---------- Dashboard: Board / Plinko / Draft ----------
    override suspend fun dashboardBoard(): BoardResponse = send(HttpMethod.Get, "api/dashboard/board").body()
    override suspend fun plinko(body: PlinkoRequest): PlinkoResponse =
        send(HttpMethod.Post, "api/dashboard/plinko") { json(body) }.body()
    // draftOrder posts with no body and decodes a DraftOrderResponse, while draftPick's reply is a
    // PlinkoResponse, the same type plinko returns.
    override suspend fun draftOrder(): DraftOrderResponse = send(HttpMethod.Post, "api/dashboard/draft/order").body()
    override suspend fun draftPick(body: DraftPickRequest): PlinkoResponse =
        send(HttpMethod.Post, "api/dashboard/draft/pick") { json(body) }.body()

    // ---------- Auction ----------
    override suspend fun auctions(): AuctionListResponse = send(HttpMethod.Get, "api/auctions/").body()

    // ---- Auctions
    override suspend fun openAuction(body: OpenAuctionRequest) =
        send(HttpMethod.Post, "api/auctions/") { json(body) }.body<AuctionWrapper>()
    // These overrides leave the return type to body<AuctionWrapper>(), which infers the same
    // AuctionWrapper the interface declares.
    override suspend fun bid(auctionId: Int, body: BidRequest) =
        send(HttpMethod.Post, "api/auctions/$auctionId/bid") { json(body) }.body<AuctionWrapper>()
    override suspend fun closeAuction(auctionId: Int) =
        send(HttpMethod.Post, "api/auctions/$auctionId/close").body<AuctionWrapper>()
    override suspend fun cancelAuction(auctionId: Int) {
        send(HttpMethod.Delete, "api/auctions/$auctionId")
    }

    // ---- Points
    override suspend fun pointsHistory(childId: Int?, limit: Int) =
        send(HttpMethod.Get, "api/points/history/") {
            // child_id is added only for a non-null childId, and limit is always sent. So childId
            // = null, limit = 50 gives ?limit=50, and childId = 3 gives ?child_id=3&limit=50.
            if (childId != null) parameter("child_id", childId)
            parameter("limit", limit)
        }.body<PointHistoryResponse>()
    override suspend fun adjustPoints(body: AdjustPointsRequest) =
        send(HttpMethod.Post, "api/points/adjust") { json(body) }.body<AdjustPointsResponse>()

    // ---- Invite links
    override suspend fun createInviteLink(familyId: Int, body: InviteLinkRequest) =
        send(HttpMethod.Post, "api/families/$familyId/invite-links") { json(body) }.body<InviteLinkResponse>()

    // The calendar calls share the api/calendars/ prefix. The list and create calls use it with
    // its trailing slash, while delete and timezone append a segment.
    override suspend fun calendars(): CalendarListResponse =
        send(HttpMethod.Get, "api/calendars/").body()

    override suspend fun calendarSuggestions(): CalendarSuggestionsResponse =
        send(HttpMethod.Get, "api/calendars/suggestions").body()

    override suspend fun addCalendar(body: AddCalendarRequest): CalendarWrapper =
        send(HttpMethod.Post, "api/calendars/") { json(body) }.body()

    override suspend fun deleteCalendar(id: Int) {
        send(HttpMethod.Delete, "api/calendars/$id")
    }

    override suspend fun setTimezone(body: TimezoneRequest): TimezoneResponse =
        send(HttpMethod.Put, "api/calendars/timezone") { json(body) }.body()

    override suspend fun displays(): DisplayListResponse =
        send(HttpMethod.Get, "api/dashboard/displays").body()

    override suspend fun addDisplay(body: AddDisplayRequest): AddDisplayResponse =
        send(HttpMethod.Post, "api/dashboard/displays") { json(body) }.body()

    override suspend fun deleteDisplay(id: Int) {
        send(HttpMethod.Delete, "api/dashboard/displays/$id")
    }

    /** Dashboard setup link carrying the token in the URL fragment. */
    override fun dashboardSetupUrl(token: String): String = "${baseUrl}dashboard#token=$token"

    // change is turned into text with its own toString and sent as TextContent, which skips
    // ContentNegotiation. Exactly its keys go out, and a JsonNull value stays an explicit null,
    // while the reply is still decoded through ApiJson.
    override suspend fun updateGameSettings(change: JsonObject): GameSettingsResponse =
        send(HttpMethod.Put, "api/games/settings") {
            setBody(TextContent(change.toString(), ContentType.Application.Json))
        }.body()

    override suspend fun reminderSettings(familyId: Int): ReminderSettingsResponse =
        send(HttpMethod.Get, "api/families/$familyId/reminders").body()

    // The body is handled verbatim as in updateGameSettings, with familyId placed in the path.
    override suspend fun updateReminderSettings(familyId: Int, change: JsonObject): ReminderSettingsResponse =
        send(HttpMethod.Put, "api/families/$familyId/reminders") {
            setBody(TextContent(change.toString(), ContentType.Application.Json))
        }.body()

    override suspend fun agenda(days: Int): AgendaResponse =
        send(HttpMethod.Get, "api/dashboard/agenda") {
            // days is always sent as a query parameter: days = 7 gives
            // api/dashboard/agenda?days=7.
            parameter("days", days)
        }.body()

    // Returns once the server answers with a success status; the reply body is never read.
    override suspend fun register(body: RegisterDeviceRequest): Unit {
        send(HttpMethod.Post, "api/devices/register") { json(body) }
    }

    override suspend fun unregister(body: UnregisterDeviceRequest): Unit {
        // Uses the same path as register but with DELETE, and the UnregisterDeviceRequest travels
        // in the JSON body rather than in the URL.
        send(HttpMethod.Delete, "api/devices/register") { json(body) }
    }
}
