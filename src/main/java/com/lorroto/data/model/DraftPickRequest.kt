/*
 * Serializable body that pairs one child id with the chore id being picked.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DraftPickRequest(
    val child_id: Int,
    val chore_id: Int,
)
