/*
 * Drives the app end to end through the account flows: first start, Google sign-in with family or
 * invite codes, start-up with stored tokens, token refresh and sign-out. Each test seeds the stub
 * server's state and the app's TokenDataStore through AppTest, launches MainActivity, then checks
 * both the screen and the server's or store's state.
 */
package com.lorroto

import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import com.lorroto.data.local.TokenDataStore
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.push.FcmStandIn
import stubs.server.Chore
import stubs.server.JoinCode
import stubs.server.Member
import stubs.server.Session
import stubs.signin.SignInStandIn

/** Jobs 1–4: start, sign in, stay signed in, sign out. */
class AccountTest : AppTest() {
    /**
     * Reads the access token the app has saved, blocking the test thread on the DataStore read.
     */
    private fun storedAccess() = runBlocking { TokenDataStore(app).accessToken() }

    /** Stores [m]'s tokens as an earlier sign-in would have left them. */
    private fun storeSession(m: Member) {
        // The access token stays valid for an hour, so the app's first requests need no refresh.
        server.state.access["access-1"] = Session(m, Instant.now().plusSeconds(3600))
        server.state.refresh["refresh-1"] = m
        runBlocking { TokenDataStore(app).saveTokens("access-1", "refresh-1", m.role) }
    }

    @Test fun startOpensLoginWithChannel() {
        launch()
        waitFor("Sign in with Google")
        node("Kindash").assertExists()
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(NOTIF_CHANNEL_ID))
    }

    /**
     * With a stored child session the app skips sign-in and opens the child's shell.
     */
    @Test fun startOpensShellOfStoredRole() {
        storeSession(member(family(), "Kim", "child"))
        launch()
        waitFor("My Chores")
    }

    @Test fun notifScreenOfOtherShellResetsToStart() {
        storeSession(member(family(), "Kim", "child"))
        // The notification extra names a parent screen while the stored role is child.
        launch(Intent(app, MainActivity::class.java).putExtra(NOTIF_SCREEN_EXTRA, "parent_home"))
        waitFor("My Chores")
        // Given the time it takes to open the parent shell, the app stays at its start.
        assertThrows(AssertionError::class.java) { waitFor("Dashboard", timeoutMs = 3_000) }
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

    @Test fun joinLinkCodeSignsInAsItsMember() {
        val kim = member(family(), "Kim", "child")
        server.state.joinCodes += JoinCode("KIM23456", kim, Instant.now().plusSeconds(600))
        SignInStandIn.setAccount("kim@gmail.com", "Kim")
        launch()
        tap("Have a family code?")
        // A seven-character code that matches no invite must be refused with its message.
        type("Family code", "KIM2345")
        tap("Sign in with Google")
        waitFor("That invite code isn't valid. Check it and try again.")
        // Replaces the bad text with the right code in lower case, which is accepted.
        compose.onNode(hasSetTextAction()).performTextReplacement("kim23456")
        tap("Sign in with Google")
        waitFor("My Chores")
        // Signing in with a join code links the Google account to the existing member.
        assertEquals("kim@gmail.com", kim.googleEmail)
    }

    @Test fun expiredTokenIsRefreshedAndRefusedRefreshSignsOut() {
        val f = family()
        member(f, "Pat", "parent", "pat@gmail.com")
        server.state.chores += Chore(server.state.nextId(), f, "Dishes", null, 5, false, "daily", false, false, emptyList())
        signIn("pat@gmail.com")
        // Clearing the server's access tokens makes the stored one fail as an expired token would.
        // The lock matches the one AppTest.waitUntil takes on the server state.
        synchronized(server.state) { server.state.access.clear() }
        tap("Chores")
        waitFor("Dishes")
        // The app refreshed with its refresh token and stored the new access token the server
        // issued.
        assertTrue(storedAccess() in server.state.access)
        synchronized(server.state) {
            server.state.access.clear()
            server.state.refresh.clear()
        }
        // With both kinds of token gone the refresh is refused, so the app signs out and clears
        // its stored access token.
        tap("Rewards")
        waitFor("Sign in with Google")
        assertNull(storedAccess())
    }

    @Test fun signInRegistersPushTokenAndSignOutUnregistersIt() {
        member(family(), "Kim", "child", "kim@gmail.com")
        signIn("kim@gmail.com")
        assertEquals(FcmStandIn.token, server.state.devices.single().token)
        tap("Sign out")
        waitFor("Sign in with Google")
        assertTrue(server.state.devices.isEmpty())
        assertNull(storedAccess())
    }
}
