/*
 * A serializable name-and-URL pair; decoding needs both fields to be present.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CalendarSuggestionDto(
    val name: String,
    val url: String,
)
