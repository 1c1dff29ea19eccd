/*
 * Turns a Google or Apple ID token into a stored app session. exchangeIdToken picks one of two
 * parallel exchange methods by provider, and each one posts the token and optional family code to
 * the API and then saves the returned tokens and role in TokenStore.
 */
package com.lorroto.data.repository

import com.lorroto.data.local.TokenStore
import com.lorroto.data.model.AppleAuthRequest
import com.lorroto.data.model.GoogleAuthRequest
import com.lorroto.data.model.UserDto
import com.lorroto.data.remote.ApiService
import com.lorroto.platform.SignInMethod

class AuthRepository(
    private val api: ApiService,
    private val tokenStore: TokenStore
) {
    suspend fun exchangeGoogleIdToken(idToken: String, familyCode: String? = null) {
        val response = api.googleAuth(GoogleAuthRequest(id_token = idToken, family_code = familyCode))
        // A missing refresh token is saved as "" and a missing user or role is saved as parent, so
        // saveTokens never receives null.
        tokenStore.saveTokens(
            accessToken = response.access_token,
            refreshToken = response.refresh_token ?: "",
            userRole = response.user?.role ?: "parent"
        )
    }

    /** Exchanges a provider-issued ID token for app tokens, routing by provider. */
    suspend fun exchangeIdToken(method: SignInMethod, idToken: String, familyCode: String? = null) {
        when (method) {
            SignInMethod.GOOGLE -> exchangeGoogleIdToken(idToken, familyCode)
            SignInMethod.APPLE -> exchangeAppleIdToken(idToken, familyCode)
        }
    }

    suspend fun exchangeAppleIdToken(idToken: String, familyCode: String? = null) {
        val response = api.appleAuth(AppleAuthRequest(id_token = idToken, family_code = familyCode))
        // Uses the same fallbacks as the Google exchange.
        tokenStore.saveTokens(
            accessToken = response.access_token,
            refreshToken = response.refresh_token ?: "",
            userRole = response.user?.role ?: "parent"
        )
    }

    suspend fun me(): UserDto = api.me()
    /**
     * Only the locally stored tokens are cleared, and no API call is made.
     */
    suspend fun signOut() { tokenStore.clear() }
}
