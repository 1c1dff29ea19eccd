/*
 * Serializable family list in which missing items or open_count fields default to empty and zero.
 */
package com.lorroto.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FamilyListDto(
    val id: Int,
    val name: String,
    val items: List<ListItemDto> = emptyList(),
    @SerialName("open_count") val openCount: Int = 0,
)
