/*
 * Wraps suggestion entries; a missing suggestions key decodes to an empty list.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CalendarSuggestionsResponse(
    val suggestions: List<CalendarSuggestionDto> = emptyList(),
)
