package com.lorroto.ui

import com.lorroto.auth.GoogleSignInHelper
import com.lorroto.platform.SignInMethod
import com.lorroto.platform.SignInService

/**
 * [SignInService] backed by [GoogleSignInHelper]. Only Google sign-in is offered, so the
 * requested method is not passed on to the helper.
 */
class AndroidSignInService(private val helper: GoogleSignInHelper) : SignInService {
    override val methods: List<SignInMethod> = listOf(SignInMethod.GOOGLE)

    /**
     * The requested method is ignored; the ID token always comes from the helper's Google sign-in.
     */
    override suspend fun idToken(method: SignInMethod): String = helper.signIn().idToken

    override fun errorMessage(e: Throwable): String? = credentialErrorMessage(e)
}
