package com.lorroto.data.remote

/**
 * HTTP error response from the API, carrying the status code and raw body.
 */
class HttpException(
    private val status: Int,
    private val body: String? = null,
) : Exception("HTTP $status") {
    /**
     * The exception message carries only the status; server detail lives in the raw body.
     */
    fun code(): Int = status
    fun errorBody(): String? = body
    /** The server's `{"error":"..."}` message. */
    fun serverMessage(): String? = serverErrorMessage(body)
    /** The server's `{"reason":"..."}` field, if any. */
    fun serverReason(): String? = serverErrorField(body, "reason")
}
