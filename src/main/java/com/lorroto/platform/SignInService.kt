package com.lorroto.platform

/**
 * Platform social-sign-in credentials. Each method yields the identity
 * token for the [SignInMethod], so shared screens need no knowledge of
 * token kinds.
 */
interface SignInService {
    /** The methods the platform can run. */
    val methods: List<SignInMethod>

    /** Runs the credential flow for [method]. */
    suspend fun idToken(method: SignInMethod): String

    /** A user-facing message for [e], or null when none should be shown. */
    fun errorMessage(e: Throwable): String?
}
