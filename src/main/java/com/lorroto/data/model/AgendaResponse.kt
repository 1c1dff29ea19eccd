/*
 * Decoded agenda payload; every field has a default, so keys missing from the JSON become UTC,
 * empty lists or false.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AgendaResponse(
    val timezone: String = "UTC",
    val days: List<AgendaDayDto> = emptyList(),
    val errors: List<AgendaErrorDto> = emptyList(),
    val has_calendars: Boolean = false,
)
