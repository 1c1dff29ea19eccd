/*
 * Serializable request body assigning a chore to a child, with an optional due date.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AssignChoreRequest(
    val child_id: Int,
    val due_date: String? = null,
)
