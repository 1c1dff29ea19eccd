package com.lorroto.platform

import com.lorroto.data.remote.HttpException
import java.io.IOException

/** Maps a sign-in failure to a message that tells the user what to do.
 *  Shared so every method (Google, Apple) phrases them identically. */
fun signInErrorMessage(e: Throwable, signIn: SignInService): String? = when (e) {
    // The server's reason splits the 403s so each gets the right instruction.
    is HttpException -> when {
        // The reason-specific 403 checks must stay above the bare 403 branch, or it would catch
        // them first and show the generic message.
        e.code() == 403 && e.serverReason() == "family_code_invalid" ->
            "That invite code isn't valid. Check it and try again."
        e.code() == 403 && e.serverReason() == "registration_closed" ->
            "This account isn't in a Kindash family yet. To start a new family, " +
                "enter your invite code below and sign in again. To join a family, " +
                "ask a parent for a join link."
        // Any other 403 reason, or none at all, gets this message.
        e.code() == 403 ->
            "This account isn't part of a Kindash family yet. Ask a parent to " +
                "invite it, then sign in again."
        e.code() == 401 -> "Couldn't confirm this sign-in. Please try again, or update the app."
        // Covers the whole 5xx range, for example 500 or 503.
        e.code() in 500..599 -> "Kindash is having trouble right now. Try again in a few minutes."
        else -> "Sign-in failed (error ${e.code()}). Please try again."
    }
    is IOException -> "No connection. Check your network and try again."
    else -> signIn.errorMessage(e)
}
