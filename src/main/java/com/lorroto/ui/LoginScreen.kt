/*
 * Drives a sign-in form whose buttons each run one sign-in method in a coroutine tied to the
 * composition. A click clears the error, sets the shared loading flag, fetches an ID token and
 * exchanges it with any family code. It then tries push registration and the notification prompt
 * before calling back with the stored role. Failures become an error message, and two server
 * reasons also reveal the family-code field. This state is plain remembered state, so it resets if
 * the screen leaves composition.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorroto.data.local.TokenStore
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.AuthRepository
import com.lorroto.data.repository.DeviceRepository
import com.lorroto.platform.SignInService
import com.lorroto.platform.rememberNotificationPermissionRequest
import com.lorroto.platform.signInErrorMessage
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Sign-in screen: the ID token from the chosen sign-in method is exchanged through the
 * backend, this device is registered for push, and the stored user role is reported
 * through [onSignedIn].
 */
@Composable
fun LoginScreen(onSignedIn: (role: String) -> Unit) {
    val scope = rememberCoroutineScope()
    // One flag is shared by every method button, so while any sign-in runs, all of them are
    // disabled and the spinner shows.
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Holds the already filtered, upper-cased text from the field below; it is read only when a
    // sign-in starts.
    var familyCode by remember { mutableStateOf("") }

    // The family-code field is hidden until the user reveals it or the server asks for one.
    var showCode by remember { mutableStateOf(false) }

    val signIn: SignInService = koinInject()
    val authRepository: AuthRepository = koinInject()
    val tokenStore: TokenStore = koinInject()
    val deviceRepository: DeviceRepository = koinInject()
    val requestNotifications = rememberNotificationPermissionRequest()

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Kindash", style = MaterialTheme.typography.titleLarge)
            Text(
                "Sign in to manage chores and rewards",
                style = MaterialTheme.typography.bodyMedium,
            )

            Spacer(Modifier.height(32.dp))

            // One button per sign-in method this platform offers.
            for (method in signIn.methods) {
                Button(
                    onClick = {
                        error = null
                        loading = true
                        scope.launch {
                            try {
                                // An empty field is passed on as null rather than as an empty
                                // string.
                                val trimmedCode = familyCode.trim().ifEmpty { null }
                                val idToken = signIn.idToken(method)
                                // Runs before device registration and the role lookup, so if it
                                // throws, neither happens and the outer catch sets the error.
                                authRepository.exchangeIdToken(method, idToken, trimmedCode)
                                // Register the device for push and ask for notification
                                // permission; failures here are non-fatal.
                                try {
                                    // Because these steps run in order inside one try, a failed
                                    // token fetch or registration also skips the notification
                                    // permission prompt.
                                    val fcm = deviceRepository.currentToken()
                                    deviceRepository.register(fcm)
                                    requestNotifications()
                                } catch (_: Exception) {
                                }
                                // If the store holds no role, "parent" is reported instead.
                                onSignedIn(tokenStore.userRole() ?: "parent")
                            } catch (e: Throwable) {
                                // The message is built from the exception and the sign-in service
                                // for every failure, including one from the token fetch before any
                                // exchange is attempted.
                                error = signInErrorMessage(e, signIn)
                                // For example, an HttpException whose server reason is
                                // "family_code_invalid" both shows the message and reveals the
                                // code field; any other reason, or a non-HTTP error, only shows
                                // the message.
                                if (e is HttpException &&
                                    e.serverReason() in
                                        setOf("registration_closed", "family_code_invalid")
                                ) {
                                    // Nothing in this function sets it back to false, so once
                                    // revealed the field stays visible.
                                    showCode = true
                                }
                            } finally {
                                // Runs on success and failure alike, re-enabling the buttons; on
                                // success it runs only after onSignedIn has returned.
                                loading = false
                            }
                        }
                    },
                    enabled = !loading,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                ) {
                    Text(method.label)
                }
            }

            if (loading) {
                Spacer(Modifier.height(16.dp))
                // Shown only while loading is true.
                CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
            }

            error?.let { message ->
                Spacer(Modifier.height(16.dp))
                Text(
                    message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Spacer(Modifier.height(16.dp))

            // The family code is typed in alongside signing in, once the field is revealed.
            if (showCode) {
                // Each edit keeps only letters, digits and hyphens, caps the length at 40 and
                // upper-cases the result; for example, typing "ab c-12!" stores "ABC-12".
                OutlinedTextField(
                    value = familyCode,
                    onValueChange = {
                        familyCode = it.filter { c -> c.isLetterOrDigit() || c == '-' }
                            .take(40).uppercase()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Family code") },
                    singleLine = true,
                )
                Text(
                    "Already in a family? You don't need a code.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // Reveals the field without starting any request.
                TextButton(onClick = { showCode = true }) {
                    Text("Have a family code?")
                }
            }

            Spacer(Modifier.height(24.dp))

            Text(
                "By signing in you agree to the Terms and the Privacy policy.",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )

            // Placed inside the same column, so it follows the consent sentence.
            LegalLinks()
        }
    }
}
