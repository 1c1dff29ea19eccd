/*
 * Holds a decoded list of calendars; missing keys default to an empty list and "UTC".
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CalendarListResponse(
    val calendars: List<CalendarDto> = emptyList(),
    val timezone: String = "UTC",
)
