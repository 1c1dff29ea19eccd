package com.lorroto.data.remote

import com.lorroto.data.local.TokenStore
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import kotlinx.coroutines.sync.Mutex

/**
 * Ktor-backed [ApiService]:
 *   - reads the access token off [TokenStore] on every call and sends it as
 *     `Authorization: Bearer`
 *   - on HTTP 401 refreshes once and retries, with concurrent refreshes guarded by a [Mutex]
 *   - turns any final non-success response into an [HttpException]
 */
class KtorApi(
    private val tokens: TokenStore,
    private val client: HttpClient = platformHttpClient { lorroToDefaults() },
    private val baseUrl: String = "https://app.example/chores/",
) : ApiService, DeviceApi, FamilySetupApi, AgendaApi {

    private val refreshLock = Mutex()

    /**
     * Runs [attempt] with the current access token. On HTTP 401, if a token was sent and
     * [refreshAfter] yields a new one, runs [attempt] once more with it. A final
     * non-success response is thrown as [HttpException] carrying the status and, when
     * readable, the response body.
     */
    private suspend fun authed(attempt: suspend (String?) -> HttpResponse): HttpResponse {
        val bearer = tokens.accessToken()
        var response = attempt(bearer)
        // Only a request that carried a token is refreshed and retried, and only once. A 401
        // without a token, or a second 401 after the retry, becomes an HttpException.
        if (response.status.value == 401 && bearer != null) {
            val newAccessToken = refreshAfter(bearer)
            if (newAccessToken != null) response = attempt(newAccessToken)
        }
        if (response.status.isSuccess()) return response
        val status = response.status.value
        // A failed body read yields a null body, so the exception still carries the status code.
        val body = runCatching { response.bodyAsText() }.getOrNull()
        throw HttpException(status, body)
    }

    private suspend fun send(
        method: HttpMethod,
        path: String,
        block: HttpRequestBuilder.() -> Unit = {},
    ): HttpResponse = authed { token ->
        client.request {
            // Plain concatenation: with the default base, "tasks" gives ".../chores/tasks", while
            // "/tasks" would give a double slash.
            url(baseUrl + path)
            this.method = method
            if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
            // Runs last, so it can override the URL, method or Authorization header set above.
            block()
        }
    }

}
