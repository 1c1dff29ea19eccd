/*
 * Holds one agenda event decoded with kotlinx.serialization, with start and end kept as unparsed
 * strings.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Only title must be present when decoding; any missing key takes its default value.
 */
@Serializable
data class AgendaEventDto(
    val title: String,
    val all_day: Boolean = false,
    val start: String? = null,
    val end: String? = null,
    val location: String? = null,
    val calendar: String = "",
    val color: String = "#2E9E44"
)
