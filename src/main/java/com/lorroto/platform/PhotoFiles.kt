package com.lorroto.platform

/**
 * Turns a photo uri string back into bytes and cleans up after it, so shared
 * code can handle photos by their uri string alone.
 */
interface PhotoFiles {
    /** The proof JPEG bytes for [ref]. */
    suspend fun readJpeg(ref: String): ByteArray

    /** Frees the temp file backing [ref]. */
    fun deleteTemp(ref: String)
}
