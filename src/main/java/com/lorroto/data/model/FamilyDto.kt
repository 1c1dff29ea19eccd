/*
 * Serializable family record with required id and name, plus an optional timezone defaulting to
 * null.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FamilyDto(
    val id: Int,
    val name: String,
    val timezone: String? = null,
)
