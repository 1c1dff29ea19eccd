/*
 * Serializable record of one date string and its events; a missing events field decodes as an
 * empty list.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AgendaDayDto(
    val date: String,
    val events: List<AgendaEventDto> = emptyList()
)
