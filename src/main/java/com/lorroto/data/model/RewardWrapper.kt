/*
 * Serializable envelope that places one RewardDto under the serialized field named reward.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RewardWrapper(val reward: RewardDto)
