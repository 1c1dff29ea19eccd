package com.lorroto.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lorroto.data.local.TokenStore
import com.lorroto.data.repository.DeviceRepository
import com.lorroto.update.onAppUpdatePush
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.inject

/** FCM entry point: app-update data messages and new push tokens. Both run on FCM's worker thread. */
class LorroToMessagingService : FirebaseMessagingService() {
    private val tokenStore: TokenStore by inject()
    private val deviceRepository: DeviceRepository by inject()

    override fun onMessageReceived(message: RemoteMessage) {
        // A message without a numeric version_code is dropped there.
        onAppUpdatePush(this, message.data)
    }

    override fun onNewToken(token: String) {
        // Signed out, the token is registered at the next sign-in (LoginScreen); as there, failures
        // are non-fatal.
        runBlocking {
            try {
                if (tokenStore.accessToken() != null) deviceRepository.register(token)
            } catch (_: Exception) {
            }
        }
    }
}
