package com.lorroto

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import stubs.signin.SignInStandIn

/** Jobs 1–4: start, sign in, stay signed in, sign out. */
class AccountTest : AppTest() {
    @Test fun startOpensLoginWithChannel() {
        launch()
        waitFor("Sign in with Google")
        node("Kindash").assertExists()
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(NOTIF_CHANNEL_ID))
    }

    @Test fun newFamilyCodeSignsInAsParent() {
        SignInStandIn.setAccount("pat@gmail.com", "Pat")
        launch()
        tap("Sign in with Google")
        // Unknown account and no code: registration_closed shows its message and the code field.
        waitFor("Family code")
        type("Family code", "NEWFAMILY")
        tap("Sign in with Google")
        waitFor("Dashboard")
        val pat = server.state.members.single { it.googleEmail == "pat@gmail.com" }
        assertEquals("parent", pat.role)
    }
}
