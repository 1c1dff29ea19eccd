/*
 * Declares suspending storage for an access token, refresh token and user role, plus a Flow
 * emitting the current access token or null.
 */
package com.lorroto.data.local

import kotlinx.coroutines.flow.Flow

interface TokenStore {
    suspend fun saveTokens(accessToken: String, refreshToken: String, userRole: String)
    suspend fun saveAccessToken(accessToken: String)
    suspend fun accessToken(): String?
    suspend fun refreshToken(): String?
    suspend fun userRole(): String?
    val accessTokenFlow: Flow<String?>
    suspend fun clear()
}
