package com.lorroto.ui

/**
 * One entry in a setup screen's guidance list — a title, a
 * plain-language explanation, and the URL it opens.
 */
internal data class SetupLink(
    val title: String,
    val note: String,
    val url: String,
)
