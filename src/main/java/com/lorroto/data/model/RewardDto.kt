/*
 * Serializable reward; id, title and cost must be present, while family_id and description default
 * to null.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RewardDto(
    val id: Int,
    val family_id: Int? = null,
    val title: String,
    val description: String? = null,
    val cost: Int,
)
