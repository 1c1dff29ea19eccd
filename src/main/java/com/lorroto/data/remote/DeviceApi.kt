package com.lorroto.data.remote

import com.lorroto.data.model.RegisterDeviceRequest
import com.lorroto.data.model.UnregisterDeviceRequest

/**
 * Device register/unregister calls, kept apart from [ApiService].
 */
interface DeviceApi {
    /**
     * Both calls return nothing; only the request body differs.
     */
    suspend fun register(body: RegisterDeviceRequest)
    suspend fun unregister(body: UnregisterDeviceRequest)
}
