/*
 * Serializable child board entry; missing points decode as 0 and a missing week as null.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BoardChildDto(
    val id: Int,
    val name: String,
    val points: Int = 0,
    val week: WeekProgressDto? = null,
)
