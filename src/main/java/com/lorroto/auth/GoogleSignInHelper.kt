/*
 * Asks Credential Manager for a Google ID token credential and maps it to a GoogleSignInResult.
 * signIn builds one Google ID option, sends it in a request, checks the returned credential's
 * type, then copies the token, account ID and display name. It suspends while the user chooses an
 * account, so it must run in a coroutine.
 */
package com.lorroto.auth

import androidx.activity.ComponentActivity
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Android Credential Manager wrapper that turns a tap-to-sign-in flow into a
 * Google ID token.
 *
 * @param webClientId the **Web** OAuth client ID, used as `serverClientId`.
 */
class GoogleSignInHelper(
    private val activity: ComponentActivity,
    private val webClientId: String,
) {
    suspend fun signIn(): GoogleSignInResult {
        val credentialManager = CredentialManager.create(activity)
        // Turning off the authorized-accounts filter and auto-select offers every Google account
        // and always shows the chooser.
        val googleOption = GetGoogleIdOption.Builder()
            .setServerClientId(webClientId)
            .setFilterByAuthorizedAccounts(false)
            .setAutoSelectEnabled(false)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleOption)
            .build()
        val result = credentialManager.getCredential(activity, request)
        val customCredential = result.credential
        // Throws IllegalStateException for any other credential kind, so callers get an exception
        // rather than a result.
        check(
            customCredential is CustomCredential &&
                customCredential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
        ) { "Unexpected credential type: ${customCredential.type}" }
        val googleCredential = GoogleIdTokenCredential.createFrom(customCredential.data)
        // The email field is filled from the credential's id.
        return GoogleSignInResult(
            idToken = googleCredential.idToken,
            email = googleCredential.id,
            displayName = googleCredential.displayName,
        )
    }
}
