/*
 * Serializable board parent; a missing week defaults to WeekProgressDto().
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BoardParentDto(
    val id: Int,
    val name: String,
    val week: WeekProgressDto = WeekProgressDto(),
)
