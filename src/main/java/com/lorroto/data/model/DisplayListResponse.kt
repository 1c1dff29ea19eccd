/*
 * Wraps a list of DisplayDto records, which decodes as an empty list when the field is missing.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DisplayListResponse(
    val displays: List<DisplayDto> = emptyList()
)
