package com.lorroto.ui

import com.lorroto.data.model.CalendarDto
import com.lorroto.data.model.CalendarSuggestionDto
import com.lorroto.data.model.DisplayDto
import com.lorroto.data.model.GamesResponse
import com.lorroto.data.model.ReminderSettingsResponse

/** Snapshot of the family setup data: displays, calendars, games and reminders. */
data class FamilySetupState(
    val displays: List<DisplayDto> = emptyList(),
    val calendars: List<CalendarDto> = emptyList(),
    val timezone: String? = null,
    val calendarSuggestions: List<CalendarSuggestionDto> = emptyList(),
    val games: GamesResponse? = null,
    val reminders: ReminderSettingsResponse? = null,
    val busy: Boolean = false,
)
