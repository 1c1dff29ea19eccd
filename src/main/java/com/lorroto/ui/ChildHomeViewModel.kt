package com.lorroto.ui

import com.lorroto.data.remote.HttpException

import java.io.IOException

private fun serverError(e: HttpException): String? = e.serverMessage()

fun mapUploadError(e: Throwable): String = when (e) {
    is HttpException -> when (e.code()) {
        // For 413, the server message is kept only when it mentions full storage. Otherwise the
        // size hint is shown.
        413 -> serverError(e)
            ?.takeIf { it.contains("storage is full") }
            ?: "Photo is too large. Please retake at lower resolution."
        else -> "Upload failed. Try again."
    }
    is IOException -> "Upload failed. Check your connection."
    else           -> "Upload failed. Try again."
}
