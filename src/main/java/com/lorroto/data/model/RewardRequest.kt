/*
 * Serializable payload with a reward's title and cost, plus a description that defaults to empty
 * when omitted.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RewardRequest(
    val title: String,
    val description: String = "",
    val cost: Int,
)
