package com.lorroto.auth

/** Result of a successful Google sign-in. */
data class GoogleSignInResult(
    val idToken: String,
    val email: String? = null,
    val displayName: String? = null,
)
