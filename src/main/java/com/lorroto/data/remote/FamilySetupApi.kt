/*
 * Declares the family setup calls: dashboard displays, invite links, reminder settings, calendar
 * choice, the family timezone and mini-game settings. KtorApi implements all of them over the same
 * authenticated client as ApiService.
 */
package com.lorroto.data.remote

import com.lorroto.data.model.AddCalendarRequest
import com.lorroto.data.model.AddDisplayRequest
import com.lorroto.data.model.AddDisplayResponse
import com.lorroto.data.model.CalendarListResponse
import com.lorroto.data.model.CalendarSuggestionsResponse
import com.lorroto.data.model.CalendarWrapper
import com.lorroto.data.model.DisplayListResponse
import com.lorroto.data.model.GameSettingsResponse
import com.lorroto.data.model.InviteLinkRequest
import com.lorroto.data.model.InviteLinkResponse
import com.lorroto.data.model.ReminderSettingsResponse
import com.lorroto.data.model.TimezoneRequest
import com.lorroto.data.model.TimezoneResponse

import kotlinx.serialization.json.JsonObject

/**
 * Family device + setup-reminder calls, kept apart from [ApiService].
 */
interface FamilySetupApi {
    suspend fun addDisplay(body: AddDisplayRequest): AddDisplayResponse
    suspend fun displays(): DisplayListResponse
    suspend fun deleteDisplay(id: Int)
    suspend fun createInviteLink(familyId: Int, body: InviteLinkRequest): InviteLinkResponse

    suspend fun reminderSettings(familyId: Int): ReminderSettingsResponse
    /**
     * change is sent verbatim as the PUT body, so only the keys the caller puts in it are
     * transmitted, and a JsonNull value goes out as an explicit null.
     */
    suspend fun updateReminderSettings(
        familyId: Int,
        change: JsonObject,
    ): ReminderSettingsResponse

    /** URL of the server's family-setup page, authenticated with [token]. */
    fun dashboardSetupUrl(token: String): String

    // Google Calendar — pick which calendars show on the dashboard.
    suspend fun calendars(): CalendarListResponse
    /**
     * Both calendar reads are plain GETs. addCalendar returns the created entry, and
     * deleteCalendar reports failure only by throwing.
     */
    suspend fun calendarSuggestions(): CalendarSuggestionsResponse
    suspend fun addCalendar(body: AddCalendarRequest): CalendarWrapper
    suspend fun deleteCalendar(id: Int)

    // Family timezone.
    suspend fun setTimezone(body: TimezoneRequest): TimezoneResponse

    // Parent-managed mini-game settings.
    // Returns the effective settings.
    suspend fun updateGameSettings(change: JsonObject): GameSettingsResponse
}
