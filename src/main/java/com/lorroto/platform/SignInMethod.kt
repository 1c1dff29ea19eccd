package com.lorroto.platform

/**
 * The social sign-in methods, each with its button label.
 */
enum class SignInMethod(val label: String) {
    /**
     * Each label is the exact text shown on its sign-in button.
     */
    GOOGLE("Sign in with Google"),
    APPLE("Sign in with Apple"),
}
