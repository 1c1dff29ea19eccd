/*
 * Sets up dependency injection, the notification channel and the Compose UI when the activity is
 * created, and records update-check requests that arrive in intents. onCreate builds a sign-in
 * helper tied to this activity and binds it as the SignInService in Koin. It then ensures the
 * channel exists and reads the launch intent's extras before setting content. onNewIntent only
 * raises the update flag on UpdateRequests.
 */
package com.lorroto

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.lorroto.auth.GoogleSignInHelper
import com.lorroto.di.androidSharedModule
import com.lorroto.di.appModule
import com.lorroto.platform.SignInService
import com.lorroto.ui.AndroidSignInService
import com.lorroto.ui.AppNavGraph
import com.lorroto.ui.theme.LorroToTheme
import com.lorroto.update.UpdatePrompt
import com.lorroto.update.UpdateRequests
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.error.KoinApplicationAlreadyStartedException
import org.koin.dsl.module

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Register the Android Google Sign-In service, configured with the web client ID.
        val signInHelper = GoogleSignInHelper(this, getString(R.string.default_web_client_id))

        // Start Koin, or (if it's already running) just load our additional module.
        // `startKoin` throws on a duplicate start, so catch it and overload the
        // existing instance instead.
        val androidSignInModule = module {
            single<SignInService> { AndroidSignInService(signInHelper) }
        }
        try {
            startKoin {
                // Lets a definition of the same type in a later module replace an earlier one
                // across the three modules listed below.
                allowOverride(true)
                androidContext(this@MainActivity)
                modules(appModule, androidSharedModule, androidSignInModule)
            }
        } catch (e: KoinApplicationAlreadyStartedException) {
            // On a repeated onCreate, the running Koin instance keeps its existing modules, and
            // only the SignInService binding is replaced so it points at this activity's helper.
            GlobalContext.get().loadModules(listOf(androidSignInModule), allowOverride = true)
        }

        // Ensure a notification channel exists before any notification gets posted.
        val nm = getSystemService(NotificationManager::class.java)
        // Checking by ID means later launches skip creation when the channel already exists.
        if (nm.getNotificationChannel(NOTIF_CHANNEL_ID) == null) {
            nm.createNotificationChannel(
                NotificationChannel(NOTIF_CHANNEL_ID, "Kindash alerts", NotificationManager.IMPORTANCE_DEFAULT),
            )
        }

        noteUpdateRequest(intent)
        // This is null when the extra is absent, and onNewIntent does not reread it, so only the
        // creating intent chooses the start screen.
        val startScreen = intent.getStringExtra(NOTIF_SCREEN_EXTRA)
        setContent {
            LorroToTheme {
                AppNavGraph(notifScreen = startScreen)
                UpdatePrompt()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        noteUpdateRequest(intent)
    }

    private fun noteUpdateRequest(intent: Intent?) {
        // The comparison with true also covers a null intent; this code only ever sets the flag to
        // true and never clears it.
        if (intent?.getBooleanExtra(UpdateRequests.EXTRA_CHECK_UPDATE, false) == true) {
            UpdateRequests.forceOffer = true
        }
    }
}
