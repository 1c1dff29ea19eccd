/*
 * Carries one reward redemption request for kotlinx.serialization, with snake_case property names
 * used unchanged as the serialized keys.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Both timestamps default to null, so input that omits them still decodes.
 */
@Serializable
data class RedemptionRequestDto(
    val id: Int,
    val reward_id: Int,
    val reward_title: String,
    val cost: Int,
    val child_id: Int,
    val child_name: String,
    val status: String,
    val requested_at: String? = null,
    val resolved_at: String? = null,
)
