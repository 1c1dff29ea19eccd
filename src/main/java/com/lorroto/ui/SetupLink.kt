package com.lorroto.ui

/**
 * One entry in a setup screen's guidance list — a title, a
 * plain-language explanation, and the URL it opens.
 */
data class SetupLink(
    val title: String,
    val message: String,
    val url: String,
)
