/*
 * Serializable model holding a single required token string, with no default value.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UnregisterDeviceRequest(
    val token: String,
)
