package com.lorroto.data.remote

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The single, shared [Json] configuration for the whole API layer.
 */
val ApiJson = Json {
    ignoreUnknownKeys = true   // server can add fields without breaking the app
    explicitNulls = false      // omit null optionals from the body
    encodeDefaults = true      // keep default values on the wire
    coerceInputValues = true   // a JSON null for a non-nullable field falls back to its Kotlin default instead
                               // of throwing
}

/** Pull the server's `{"error":"..."}` message out of a raw body string. */
fun serverErrorMessage(body: String?): String? = serverErrorField(body, "error")

/** Extract any string field from the server's error JSON, e.g. "error" or "reason".
 *  Returns null when the body isn't a JSON object or the field is missing. */
fun serverErrorField(body: String?, field: String): String? = try {
    val root = ApiJson.parseToJsonElement(body ?: "")
    (root as JsonObject)[field]?.jsonPrimitive?.content
} catch (_: Throwable) {
    // Any parse or shape failure yields no message and never an exception.
    null
}
