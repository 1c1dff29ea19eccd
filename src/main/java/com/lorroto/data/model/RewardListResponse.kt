/*
 * Serializable wrapper that decodes an object whose rewards key holds a list of RewardDto.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RewardListResponse(
    val rewards: List<RewardDto>,
)
