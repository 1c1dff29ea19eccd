package com.lorroto.data.remote

import com.lorroto.data.model.AgendaResponse
import com.lorroto.data.model.GameSettingsResponse
import com.lorroto.data.model.RegisterDeviceRequest
import com.lorroto.data.model.ReminderSettingsResponse
import com.lorroto.data.model.UnregisterDeviceRequest
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import kotlinx.serialization.json.JsonObject

/**
 * baseUrl is joined to paths such as "dashboard" with no separator, so it must end with "/".
 */
class KtorApi(
    private val baseUrl: String,
) : ApiService, DeviceApi, FamilySetupApi, AgendaApi {

    /** Dashboard setup link carrying the token in the URL fragment. */
    override fun dashboardSetupUrl(token: String): String = "${baseUrl}dashboard#token=$token"

    override suspend fun updateGameSettings(change: JsonObject): GameSettingsResponse =
        send(HttpMethod.Put, "api/games/settings") {
            // The JsonObject is written out verbatim as JSON text, so only the keys it holds are
            // sent.
            setBody(TextContent(change.toString(), ContentType.Application.Json))
        }.body()

    override suspend fun reminderSettings(familyId: Int): ReminderSettingsResponse =
        send(HttpMethod.Get, "api/families/$familyId/reminders").body()

    override suspend fun updateReminderSettings(familyId: Int, change: JsonObject): ReminderSettingsResponse =
        send(HttpMethod.Put, "api/families/$familyId/reminders") {
            // The change object is sent as-is, just as for game settings.
            setBody(TextContent(change.toString(), ContentType.Application.Json))
        }.body()

    override suspend fun agenda(days: Int): AgendaResponse =
        send(HttpMethod.Get, "api/dashboard/agenda") {
            // days goes out unchecked as a query parameter.
            parameter("days", days)
        }.body()

    override suspend fun register(body: RegisterDeviceRequest): Unit {
        send(HttpMethod.Post, "api/devices/register") { json(body) }
    }

    override suspend fun unregister(body: UnregisterDeviceRequest): Unit {
        // This uses the same path as register, and only the DELETE method marks it as removal. The
        // response body is ignored.
        send(HttpMethod.Delete, "api/devices/register") { json(body) }
    }

}
