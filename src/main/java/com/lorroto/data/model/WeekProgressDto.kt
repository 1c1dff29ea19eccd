package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * This week's chores for one board member. Every field has a default, so an absent week decodes.
 */
@Serializable
data class WeekProgressDto(
    val done: Int = 0,
    val total: Int = 0,
)
