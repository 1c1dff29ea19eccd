// Stand-in for Google sign-in, which can't be had here: a Credential Manager provider that answers the
// app's GetGoogleIdOption with a real GoogleIdTokenCredential for one account named by settings. It is
// compiled with the tests (test class path) and never goes into the app; GoogleSignInHelper,
// AndroidSignInService, LoginScreen and AuthRepository run as written.
//
// How Credential Manager (androidx.credentials 1.3.0) finds it: CredentialProviderFactory takes the
// platform's credential service on API 34+ and, where the device has none, falls back to the provider
// named by a service entry of the app's own package whose meta-data
// "androidx.credentials.CREDENTIAL_PROVIDER_KEY" holds a CredentialProvider class (instantiated with a
// Context). install() makes Robolectric's "credential" service unavailable and adds that entry on
// Robolectric's package manager. Call it before the activity starts (in each test: Robolectric resets both).
//
// Settings (system properties, read on every sign-in):
//   stub.account.email  the account's email; unset = a phone with no Google account (NoCredentialException)
//   stub.account.name   its display name (default: the part of the email before '@')
//
// The ID token is unsigned, "header.payload.sig", payload = base64url JSON {"email": "...", "name": "..."};
// the chores server replacement (stubs/server) reads it without verifying.
package stubs.signin

import android.app.Application
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

object SignInStandIn {
    const val EMAIL = "stub.account.email"
    const val NAME = "stub.account.name"

    /** Puts the stand-in provider in place for [app]'s package. */
    fun install(app: Application) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = StandInCredentialProvider::class.java.name
            metaData = Bundle().apply {
                putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", StandInCredentialProvider::class.java.name)
            }
        })
    }

    /** Signs in as [email] from now on (null: no Google account on the phone). */
    fun setAccount(email: String?, name: String? = null) {
        if (email == null) System.clearProperty(EMAIL) else System.setProperty(EMAIL, email)
        if (name == null) System.clearProperty(NAME) else System.setProperty(NAME, name)
    }

    /** The unsigned ID token the server replacement reads. */
    fun idToken(email: String, name: String): String {
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val payload = buildJsonObject { put("email", JsonPrimitive(email)); put("name", JsonPrimitive(name)) }
        return listOf("""{"alg":"none","typ":"JWT"}""", payload.toString(), "stub")
            .joinToString(".") { b64.encodeToString(it.toByteArray()) }
    }
}

/** The provider Credential Manager instantiates from the package's provider entry. */
class StandInCredentialProvider(@Suppress("unused") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val email = System.getProperty(SignInStandIn.EMAIL)?.takeIf { it.isNotBlank() }
        if (email == null || request.credentialOptions.none { it is GetGoogleIdOption }) {
            executor.execute { callback.onError(NoCredentialException("No Google account on this device")) }
            return
        }
        val name = System.getProperty(SignInStandIn.NAME)?.takeIf { it.isNotBlank() } ?: email.substringBefore('@')
        val credential = GoogleIdTokenCredential.Builder()
            .setId(email)
            .setIdToken(SignInStandIn.idToken(email, name))
            .setDisplayName(name)
            .build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Not offered by the stand-in")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }
}
