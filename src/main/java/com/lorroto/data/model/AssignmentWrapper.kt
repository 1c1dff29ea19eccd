/*
 * Serializable body pairing one chore assignment with an optional child_points value, null when
 * missing.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AssignmentWrapper(
    val assignment: ChoreAssignmentDto,
    val child_points: Int? = null,
)
