package com.lorroto.data.repository

import com.lorroto.data.model.RegisterDeviceRequest
import com.lorroto.data.model.UnregisterDeviceRequest
import com.lorroto.data.remote.DeviceApi

/**
 * Push-registration repository. Wraps the device endpoints and the push token
 * lookup so callers can be tested against fakes.
 */
class DeviceRepository(
    private val api: DeviceApi,
    private val platform: String = "android",
    private val pushToken: suspend () -> String? = { error("no push token provider") },
) {

    /** Register the device's push token. */
    suspend fun register(token: String) {
        // The platform comes from the constructor ("android" unless given). The token is sent as
        // passed in, not read from currentToken.
        api.register(RegisterDeviceRequest(token = token, platform = platform))
    }

    /** Unregister the device's push token. */
    suspend fun unregister(token: String) {
        // The unregister request carries only the token, with no platform.
        api.unregister(UnregisterDeviceRequest(token = token))
    }

    /** Fetch the current device push token; throws when none can be had. */
    suspend fun currentToken(): String = pushToken() ?: error("no push token")
}
