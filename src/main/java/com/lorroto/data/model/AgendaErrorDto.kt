/*
 * Serializable error record pairing a calendar string with a message; both fields may be absent
 * when decoding.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AgendaErrorDto(
    val calendar: String = "",
    val message: String = ""
)
