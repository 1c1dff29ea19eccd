/*
 * Carries name, url and color strings, which @Serializable lets kotlinx.serialization encode and
 * decode.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AddCalendarRequest(
    val name: String,
    val url: String,
    val color: String
)
