/*
 * Runs family setup calls against two remote services and shapes their results. Family-scoped
 * calls (join links and reminders) first look up the current user's family id through
 * ApiService.me() and then call FamilySetupApi with it. Free-text names and URLs are trimmed
 * before sending, and most methods unwrap the response envelope to return only the inner object.
 * No state is kept between calls, so the family id is fetched fresh on every family-scoped call.
 */
package com.lorroto.data.repository

import com.lorroto.data.model.AddCalendarRequest
import com.lorroto.data.model.AddDisplayRequest
import com.lorroto.data.model.CalendarDto
import com.lorroto.data.model.CalendarListResponse
import com.lorroto.data.model.CalendarSuggestionDto
import com.lorroto.data.model.DisplayDto
import com.lorroto.data.model.GameSettingsDto
import com.lorroto.data.model.GamesResponse
import com.lorroto.data.model.InviteLinkDto
import com.lorroto.data.model.InviteLinkRequest
import com.lorroto.data.model.ReminderSettingsResponse
import com.lorroto.data.model.TimezoneRequest
import com.lorroto.data.remote.ApiService
import com.lorroto.data.remote.FamilySetupApi
import kotlinx.serialization.json.JsonObject

/** Composes [ApiService] + [FamilySetupApi] for family setup. */
open class FamilySetupRepository(
    private val api: ApiService,
    private val setup: FamilySetupApi,
) {
    /**
     * Each family-scoped call costs one extra profile request. When family_id is null it throws
     * IllegalArgumentException before any setup request is sent.
     */
    private suspend fun familyId(): Int = (api.me().family_id
        ?: throw IllegalArgumentException("Current user has no family_id"))

    // ---- members / join links ----
    open suspend fun joinLinkForNew(name: String, role: String): InviteLinkDto =
        setup.createInviteLink(familyId(), InviteLinkRequest(name = name.trim(), role = role)).invite

    /**
     * For an existing member only member_id is sent; name and role stay unset in the request.
     */
    open suspend fun joinLinkFor(memberId: Int): InviteLinkDto =
        setup.createInviteLink(familyId(), InviteLinkRequest(member_id = memberId)).invite

    // ---- calendars ----
    open suspend fun calendars(): CalendarListResponse = setup.calendars()
    open suspend fun calendarSuggestions(): List<CalendarSuggestionDto> = setup.calendarSuggestions().suggestions
    /**
     * Name and URL are trimmed and color is sent as given, so "  School " is sent as "School".
     */
    open suspend fun addCalendar(name: String, url: String, color: String): CalendarDto =
        setup.addCalendar(AddCalendarRequest(name.trim(), url.trim(), color)).calendar
    open suspend fun removeCalendar(id: Int) {
        setup.deleteCalendar(id)
    }

    // ---- family timezone ----
    open suspend fun setTimezone(tz: String): String = setup.setTimezone(TimezoneRequest(tz)).timezone

    // ---- dashboard displays ----
    open suspend fun displays(): List<DisplayDto> = setup.displays().displays
    /** Creates a display and returns its dashboard setup URL. */
    open suspend fun addDisplay(name: String): String =
        setup.dashboardSetupUrl(setup.addDisplay(AddDisplayRequest(name.trim())).token)
    open suspend fun removeDisplay(id: Int) {
        setup.deleteDisplay(id)
    }

    // ---- game settings ----
    open suspend fun games(): GamesResponse = api.games()
    /**
     * The change object is forwarded unmodified, and only the settings field of the response is
     * returned.
     */
    open suspend fun updateGameSettings(change: JsonObject): GameSettingsDto =
        setup.updateGameSettings(change).settings

    // ---- reminders ----
    open suspend fun reminders(): ReminderSettingsResponse = setup.reminderSettings(familyId())
    /**
     * Unlike game settings, reminder updates carry the resolved family id and return the whole
     * response.
     */
    open suspend fun updateReminders(change: JsonObject): ReminderSettingsResponse =
        setup.updateReminderSettings(familyId(), change)
}
