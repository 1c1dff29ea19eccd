/*
 * Decodes an update manifest and keeps it only if it is newer than the running build and served
 * over https.
 */
package com.lorroto.update

import kotlinx.serialization.json.Json

/**
 * Extra manifest keys are skipped, and nulls for non-null fields fall back to their defaults.
 */
private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

/**
 * Parse the update manifest and return it only when it describes a *newer* build
 * that we can actually download. Any parse failure degrades to "no update"
 * rather than throwing, and a non-https url is rejected outright.
 */
fun newerBuild(body: String, currentVersionCode: Int): LatestBuild? {
    val b = runCatching { json.decodeFromString<LatestBuild>(body) }.getOrNull() ?: return null
    // Equal codes mean no update: manifest 135 against current 135 returns null.
    if (b.version_code <= currentVersionCode) return null
    if (!b.url.startsWith("https://")) return null
    return b
}
