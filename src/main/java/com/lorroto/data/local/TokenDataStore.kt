/*
 * Stores the access token, refresh token and user role in one Preferences DataStore and reads them
 * back. Writes are suspending edits. Reads take the first snapshot of the data flow, either by
 * suspending or by blocking the calling thread, while accessTokenFlow emits on each change.
 * saveTokens writes all three keys together, and clear empties the whole store.
 */
package com.lorroto.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/** One Preferences DataStore per process, holding the tokens and the role. */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "tokens")

class TokenDataStore(private val context: Context) : TokenStore {
    // Emits null until an access token is saved, and again after clear.
    override val accessTokenFlow: Flow<String?> = context.dataStore.data.map { it[ACCESS_KEY] }

    // runBlocking holds the calling thread until DataStore yields its current snapshot.
    fun accessTokenBlocking(): String? = runBlocking {
        context.dataStore.data.first()[ACCESS_KEY]
    }

    fun refreshTokenBlocking(): String? = runBlocking {
        context.dataStore.data.first()[REFRESH_KEY]
    }

    override suspend fun saveTokens(accessToken: String, refreshToken: String, userRole: String) {
        // A single edit, so the three values are written together.
        context.dataStore.edit { prefs ->
            prefs[ACCESS_KEY] = accessToken
            prefs[REFRESH_KEY] = refreshToken
            prefs[USER_ROLE_KEY] = userRole
        }
    }

    override suspend fun saveAccessToken(accessToken: String) {
        // Refresh token and role keep their stored values.
        context.dataStore.edit { prefs -> prefs[ACCESS_KEY] = accessToken }
    }

    override suspend fun accessToken(): String? {
        return context.dataStore.data.first()[ACCESS_KEY]
    }

    override suspend fun refreshToken(): String? {
        return context.dataStore.data.first()[REFRESH_KEY]
    }

    override suspend fun userRole(): String? {
        return context.dataStore.data.first()[USER_ROLE_KEY]
    }

    override suspend fun clear() {
        context.dataStore.edit { it.clear() }
    }

    private companion object {
        val ACCESS_KEY = stringPreferencesKey("access_token")
        val REFRESH_KEY = stringPreferencesKey("refresh_token")
        val USER_ROLE_KEY = stringPreferencesKey("user_role")
    }
}
