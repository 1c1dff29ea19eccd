/*
 * Checks the sign-in error texts. signInErrorMessage handles server and network failures itself;
 * for other errors it calls the service's errorMessage, which here is credentialErrorMessage.
 * message compares only the text before the first period, so only each message's first sentence is
 * fixed here, and a null result passes through as null. http builds an HttpException whose body
 * carries the given reason, or no body when there is none.
 */
package com.lorroto

import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialInterruptedException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.NoCredentialException
import com.lorroto.data.remote.HttpException
import com.lorroto.platform.SignInMethod
import com.lorroto.platform.SignInService
import com.lorroto.platform.signInErrorMessage
import com.lorroto.ui.credentialErrorMessage
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** signInErrorMessage's server and network cases; credentialErrorMessage for the rest, as on Android. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SignInErrorsTest {
    /**
     * Only errorMessage matters here; idToken throws if anything calls it, and nothing in these
     * tests does.
     */
    private val android = object : SignInService {
        override val methods = listOf(SignInMethod.GOOGLE)
        override suspend fun idToken(method: SignInMethod) = error("unused")
        override fun errorMessage(e: Throwable) = credentialErrorMessage(e)
    }

    private fun message(e: Throwable) = signInErrorMessage(e, android)?.substringBefore('.')
    private fun http(code: Int, reason: String? = null) =
        message(HttpException(code, reason?.let { """{"error":"x","reason":"$it"}""" }))

    @Test fun serverAndNetworkFailures() {
        assertEquals("That invite code isn't valid", http(403, "family_code_invalid"))
        assertEquals("This account isn't in a Kindash family yet", http(403, "registration_closed"))
        assertEquals("This account isn't part of a Kindash family yet", http(403, "not_allowed"))
        // The same reason under 401 gives the generic confirm message, so the invite-code text
        // depends on the 403 status.
        assertEquals("Couldn't confirm this sign-in", http(401, "family_code_invalid"))
        assertEquals("Kindash is having trouble right now", http(503))
        // A status with no matching case falls back to the plain failure text with the code in it.
        assertEquals("Sign-in failed (error 429)", http(429))
        assertEquals("No connection", message(SocketTimeoutException()))
    }

    @Test fun credentialFailures() {
        // A cancelled sign-in yields no message at all.
        assertNull(message(GetCredentialCancellationException()))
        assertEquals("No Google account found on this phone", message(NoCredentialException()))
        assertEquals("Google sign-in isn't ready on this phone yet", message(GetCredentialProviderConfigurationException()))
        assertEquals("Sign-in was interrupted", message(GetCredentialInterruptedException()))
        // Any other throwable gets the plain failure text.
        assertEquals("Sign-in failed", message(IllegalStateException()))
    }
}
