/*
 * Serializable chore record whose optional fields take their defaults when absent from input, with
 * a method that derives its ChoreSettings.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChoreDto(
    val id: Int,
    val family_id: Int,
    val title: String,
    val description: String? = null,
    val points: Int,
    val requires_proof: Boolean = false,
    val frequency: String? = null,
    val per_child: Boolean = false,
    val auto_assign: Boolean = false,
    val checklist: List<String>? = null,
    val eligible_child_ids: List<Int>? = null
) {
    /**
     * A null frequency becomes "anytime" and a null checklist an empty list; the arguments are
     * positional, so their order must match ChoreSettings.
     */
    fun settings() = ChoreSettings(
        frequency ?: "anytime",
        per_child,
        checklist ?: emptyList(),
        auto_assign,
    )
}
