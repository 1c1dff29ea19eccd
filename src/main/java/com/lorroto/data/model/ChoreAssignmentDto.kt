/*
 * Carries one chore assignment as decoded by kotlinx serialization, with snake_case properties
 * matching the serialized keys and defaults for keys that may be absent.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChoreAssignmentDto(
    val id: Int,
    val chore_id: Int,
    val chore_title: String,
    val points: Int,
    val requires_proof: Boolean = false,
    val child_id: Int,
    val child_name: String,
    val status: String,
    val assigned_at: String? = null,
    val completed_at: String? = null,
    val approved_at: String? = null,
    val proof_url: String? = null,
    val proof_filename: String? = null,
    val checklist: List<ChecklistStepDto>? = null,
    val due_date: String? = null,
    val due_status: String? = null,
) {
    /**
     * True only when every step is done; a null checklist counts as complete, and so does an empty
     * list, since all returns true with no elements.
     */
    val checklistComplete: Boolean
        get() = checklist?.all { it.done } ?: true
}
