/*
 * Holds one display's id and name, with optional timestamp strings that decode as null when
 * absent.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DisplayDto(
    val id: Int,
    val name: String,
    val created_at: String? = null,
    val last_seen_at: String? = null
)
