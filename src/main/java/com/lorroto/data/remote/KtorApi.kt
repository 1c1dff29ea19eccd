package com.lorroto.data.remote

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

/**
 * The shared Ktor configuration for the whole API layer:
 *
 *  - ContentNegotiation with [ApiJson].
 *  - expectSuccess = false — callers decide what each status means.
 *  - HttpTimeout — 15s connect, 60s per request.
 */
fun HttpClientConfig<*>.lorroToDefaults() {
    // Non-2xx responses don't throw here, so each call must check the status itself.
    expectSuccess = false

    install(ContentNegotiation) {
        json(ApiJson)
    }

    install(HttpTimeout) {
        connectTimeoutMillis = 15_000
        // Covers the whole call, including sending and reading the body, such as a slow upload.
        requestTimeoutMillis = 60_000
    }
}

/** Production API base. Trailing slash is required (relative paths). */
const val API_BASE_URL = "https://chores.example/chores/"
