/*
 * Serializable spin result; wheel, points and status take their defaults when missing from decoded
 * input.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SpinResponse(
    val segment: Int,
    val won: Int,
    val given: Int,
    val wheel: List<Int> = emptyList(),
    val points: Int = 0,
    val status: GameChildDto? = null
)
