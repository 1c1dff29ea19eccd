/*
 * Serializable response body holding a list of chore assignments.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AssignmentListResponse(
    val assignments: List<ChoreAssignmentDto>,
)
