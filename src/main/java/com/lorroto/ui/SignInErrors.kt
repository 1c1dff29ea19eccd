package com.lorroto.ui

import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialInterruptedException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.exceptions.NoCredentialException

/**
 * Turns a Credential Manager failure into a friendly, on-screen message.
 *
 * Returns `null` when no error text should be shown at all — a deliberate
 * cancellation means the user backed out on purpose, so a scary "sign-in
 * failed" banner would be wrong.
 */
internal fun credentialErrorMessage(e: Throwable): String? = when (e) {
    // No error shown: they backed out on purpose.
    is GetCredentialCancellationException -> null

    // The phone has no Google account available to the credential picker.
    is NoCredentialException ->
        "No Google account found on this phone. Add one in Settings → " +
            "Passwords & accounts, then try again."

    // Play services can't serve the Credential Manager request, or an
    // unknown platform failure.
    is GetCredentialProviderConfigurationException,
    is GetCredentialUnsupportedException,
    is GetCredentialUnknownException ->
        "Google sign-in isn't ready on this phone yet. Make sure Google " +
            "Play services is up to date, wait a minute and try again."

    // A retryable transient interruption.
    is GetCredentialInterruptedException ->
        "Sign-in was interrupted. Please try again."

    // Anything else: keep the message generic.
    else -> "Sign-in failed. Please try again."
}
