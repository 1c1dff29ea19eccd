/*
 * Serializable body pairing a device token with a platform, defaulting to android.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceRequest(
    val token: String,
    val platform: String = "android",
)
