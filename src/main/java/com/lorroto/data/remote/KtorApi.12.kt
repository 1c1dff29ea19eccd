package com.lorroto.data.remote

import com.lorroto.data.model.AddCalendarRequest
import com.lorroto.data.model.AddDisplayRequest
import com.lorroto.data.model.AddDisplayResponse
import com.lorroto.data.model.CalendarListResponse
import com.lorroto.data.model.CalendarSuggestionsResponse
import com.lorroto.data.model.CalendarWrapper
import com.lorroto.data.model.DisplayListResponse
import com.lorroto.data.model.TimezoneRequest
import com.lorroto.data.model.TimezoneResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

/** Ktor implementation of the remote API interfaces. */
class KtorApi(
    private val client: HttpClient,
    private val baseUrl: String,
    private val bearerToken: () -> String?,
) : ApiService, DeviceApi, FamilySetupApi, AgendaApi {

    private suspend fun send(
        method: HttpMethod,
        path: String,
        block: (HttpRequestBuilder.() -> Unit)? = null,
    ): HttpResponse = client.request(ApiEndpoints.url(baseUrl, path)) {
        this.method = method
        // Attach the bearer token when one is available.
        val token = bearerToken()
        // A null or blank token sends no Authorization header at all, rather than an empty "Bearer
        // ".
        if (!token.isNullOrBlank()) header(HttpHeaders.Authorization, "Bearer $token")
        // The caller's block runs after the auth header is set, so it can add headers or set a
        // body.
        block?.invoke(this)
    }

    private fun json(builder: HttpRequestBuilder, body: Any?) {
        // The JSON content type lets the client serialize the body as JSON.
        builder.contentType(ContentType.Application.Json)
        // A null body throws IllegalStateException while the request is being built, so nothing is
        // sent.
        builder.setBody(body ?: error("body required"))
    }

    override suspend fun calendars(): CalendarListResponse =
        send(HttpMethod.Get, "api/calendars/").body()

    override suspend fun calendarSuggestions(): CalendarSuggestionsResponse =
        send(HttpMethod.Get, "api/calendars/suggestions").body()

    override suspend fun addCalendar(body: AddCalendarRequest): CalendarWrapper =
        send(HttpMethod.Post, "api/calendars/") { json(this, body) }.body()

    /**
     * The response is returned but its body is never read.
     */
    override suspend fun deleteCalendar(id: Int) {
        send(HttpMethod.Delete, "api/calendars/$id")
    }

    override suspend fun setTimezone(body: TimezoneRequest): TimezoneResponse =
        send(HttpMethod.Put, "api/calendars/timezone") { json(this, body) }.body()

    override suspend fun displays(): DisplayListResponse =
        send(HttpMethod.Get, "api/dashboard/displays").body()

    override suspend fun addDisplay(body: AddDisplayRequest): AddDisplayResponse =
        send(HttpMethod.Post, "api/dashboard/displays") { json(this, body) }.body()

    override suspend fun deleteDisplay(id: Int) {
        send(HttpMethod.Delete, "api/dashboard/displays/$id")
    }

}
