/*
 * Holds one draftable chore with its points and the ids of the children who may pick it.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DraftChoreDto(
    val id: Int,
    val title: String,
    val points: Int,
    val available_child_ids: List<Int> = emptyList(),
)
