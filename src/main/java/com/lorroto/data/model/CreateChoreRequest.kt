/*
 * Carries the data for creating a chore; every field except title has a default, so callers can
 * omit them.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Serialized keys match the snake_case property names as written.
 */
@Serializable
data class CreateChoreRequest(
    val title: String,
    val description: String? = null,
    val points: Int = 10,
    val requires_proof: Boolean = false,
    val frequency: String = "anytime",
    val per_child: Boolean = false,
    val checklist: List<String> = emptyList(),
    val auto_assign: Boolean = false,
)
