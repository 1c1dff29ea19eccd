package com.lorroto.data.remote

import com.lorroto.data.local.TokenStore
import com.lorroto.data.model.AppleAuthRequest
import com.lorroto.data.model.GoogleAuthRequest
import com.lorroto.data.model.TokenResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.content.OutgoingContent
import io.ktor.http.isSuccess
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class KtorApi(
    private val tokens: TokenStore,
    private val client: HttpClient,
    private val baseUrl: String,
    private val refreshLock: Mutex,
) : ApiService, DeviceApi, FamilySetupApi, AgendaApi {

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
        // Another caller holding this lock may already have stored a newer token, so that one is
        // reused and no second refresh is sent. A null store still goes on to refresh.
        val current = tokens.accessToken()
        if (current != null && current != rejected) return@withLock current

        // An empty stored refresh token counts as having none.
        val refreshToken = tokens.refreshToken()?.takeIf { it.isNotEmpty() }
            ?: return@withLock null

        try {
            val response = HttpStatement(HttpRequestBuilder().apply {
                // Paths are appended to baseUrl with no separator, so baseUrl has to end with "/".
                url(baseUrl + "api/auth/refresh")
                method = HttpMethod.Post
                header("Authorization", "Bearer $refreshToken")
            }, client).execute()
            // A declined refresh leaves the stored tokens as they are.
            if (!response.status.isSuccess()) return@withLock null
            val refreshed = response.call.body<TokenResponse>()
            // Stored before the lock is released, so callers waiting on it find the new token on
            // their own check above.
            tokens.saveAccessToken(refreshed.access_token)
            refreshed.access_token
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A null body sets neither a body nor a content type.
     */
    private fun HttpRequestBuilder.json(body: Any?) = body?.let {
        contentType(ContentType.Application.Json)
        if (it is OutgoingContent) {
            setBody(it)
        } else {
            setBody(it)
            bodyType = typeInfo<Any>()
        }
    }

    // ========================================
    // Authentication
    // ========================================

    override suspend fun googleAuth(body: GoogleAuthRequest): TokenResponse =
        send(HttpMethod.Post, "api/auth/google") { json(body) }.body()

    override suspend fun appleAuth(body: AppleAuthRequest): TokenResponse =
        send(HttpMethod.Post, "api/auth/apple") { json(body) }.body()

}
