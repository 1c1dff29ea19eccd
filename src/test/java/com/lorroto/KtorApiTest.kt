/*
 * Checks how KtorApi attaches the bearer token, refreshes an expired one and raises HttpException,
 * against a real in-process ChoresServer. Tokens is an in-memory token store that also counts
 * saveAccessToken calls, which the tests read as the number of refreshes. signedIn starts a server
 * whose access tokens live a given number of seconds, seeds one family with one parent, signs that
 * parent in through AuthRepository so Tokens holds an access and a refresh token, runs the test
 * body inside runBlocking and always stops the server. failure turns a call that must fail into
 * the HttpException it threw.
 */
package com.lorroto

import com.lorroto.data.local.TokenStore
import com.lorroto.data.remote.HttpException
import com.lorroto.data.remote.KtorApi
import com.lorroto.data.repository.AuthRepository
import java.util.Base64
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.ChoresServer
import stubs.server.Family
import stubs.server.Member

/** KtorApi's bearer token, its refresh once and retry on a 401, and its HttpException. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class KtorApiTest {
    /**
     * Plain fields rather than a real store, so tests can read and overwrite the tokens mid-test.
     */
    private class Tokens : TokenStore {
        var access: String? = null
        var refresh: String? = null
        /**
         * Only saveAccessToken bumps this, not saveTokens, so signing in leaves it at 0.
         */
        var refreshes = 0
        override suspend fun saveTokens(accessToken: String, refreshToken: String, userRole: String) {
            access = accessToken
            refresh = refreshToken
        }
        override suspend fun saveAccessToken(accessToken: String) {
            access = accessToken
            refreshes++
        }
        override suspend fun accessToken() = access
        override suspend fun refreshToken() = refresh
        override suspend fun userRole(): String? = null
        /**
         * Never emits; no test here watches the token flow.
         */
        override val accessTokenFlow = emptyFlow<String?>()
        override suspend fun clear() {}
    }

    /** Signs Pat in against a server whose access tokens live [ttlSeconds], then runs [block]. */
    private fun signedIn(ttlSeconds: Long, block: suspend (KtorApi, Tokens) -> Unit) {
        // The TTL is passed to the server, so a test chooses whether tokens expire after a second
        // (1) or at once (0).
        val server = ChoresServer(accessTtlSeconds = ttlSeconds).apply { start() }
        // The finally stops the server even when sign-in or an assertion in block throws.
        try {
            val f = Family(server.state.nextId(), "Rivers").also { server.state.families += it }
            server.state.members += Member(server.state.nextId(), f, "Pat", "parent", "pat@gmail.com", false)
            val tokens = Tokens()
            val api = KtorApi(tokens, baseUrl = server.baseUrl)
            // The middle part of the three-part token below is this base64url JSON naming the
            // seeded parent's email; the outer parts are fixed strings.
            val payload = Base64.getUrlEncoder().encodeToString("""{"email":"pat@gmail.com"}""".toByteArray())
            // block is a suspend function, so it runs in the same runBlocking as the sign-in,
            // after the tokens are saved.
            runBlocking {
                AuthRepository(api, tokens).exchangeGoogleIdToken("h.$payload.s")
                block(api, tokens)
            }
        } finally {
            server.stop()
        }
    }

    /**
     * Returns the HttpException that call throws; a call that returns normally ends the test with
     * an AssertionError, and any other exception propagates.
     */
    private suspend fun failure(call: suspend () -> Any): HttpException =
        try {
            call()
            throw AssertionError("no HttpException")
        } catch (e: HttpException) {
            e
        }

    /**
     * With a 1-second TTL, sleeping 1.1 s makes the saved access token expired before the calls
     * start.
     */
    @Test fun expiredTokenIsRefreshedOnceForConcurrentCallsAndRetried() = signedIn(1) { api, tokens ->
        val old = tokens.access
        Thread.sleep(1_100)
        // Three me() calls run concurrently under one coroutineScope; all must come back as the
        // parent while only one refresh happens between them.
        val names = coroutineScope { (1..3).map { async { api.me().username } }.awaitAll() }
        assertEquals(listOf("Pat", "Pat", "Pat"), names)
        assertEquals(1, tokens.refreshes)
        assertNotEquals(old, tokens.access)
        // Any other failure is thrown as it comes, with the server's message.
        val e = failure { api.getFamily(999) }
        assertEquals(404 to "Not found", e.code() to e.serverMessage())
        // The 404 did not trigger a refresh: the count stays at 1.
        assertEquals(1, tokens.refreshes)
    }

    /**
     * With a 0-second TTL even a freshly refreshed token is already expired when it is used.
     */
    @Test fun a401IsRetriedOnlyOnceAndOnlyWithATokenAndRefreshToken() = signedIn(0) { api, tokens ->
        // Every access token is already expired: one refresh, one retry, then the 401 is thrown.
        assertEquals(401, failure { api.me() }.code())
        assertEquals(1, tokens.refreshes)
        val refresh = tokens.refresh
        // A refresh token the server doesn't know makes the refresh itself fail, and that
        // failure's reason is what surfaces.
        tokens.refresh = "unknown"
        assertEquals("unauthorized", failure { api.me() }.serverReason())
        tokens.refresh = refresh
        // No access token at all: the 401 is thrown without a refresh, which the unchanged count
        // of 1 on the next lines confirms.
        tokens.access = null
        assertEquals(401, failure { api.me() }.code())
        // Still 1: the failed refresh with the unknown token saved nothing either.
        assertEquals(1, tokens.refreshes)
    }
}
