package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Per-chore behaviour. Everything has a default so omitted keys decode cleanly.
 */
@Serializable
data class ChoreSettings(
    /** anytime | daily | weekly. */
    val frequency: String = "anytime",
    /** One completion per assigned child, or a single shared completion. */
    val perChild: Boolean = false,
    /** Optional step checklist; empty means no checklist. */
    val checklist: List<String> = emptyList(),
    val autoAssign: Boolean = false,
) {
    /**
     * Each FREQUENCIES value is one of the frequency strings. stepsFrom splits on line breaks, so
     * " Wash \n\n Dry" gives ["Wash", "Dry"]; all-blank text gives no checklist.
     */
    companion object {
        /** (value, label) pairs for the frequency options. */
        val FREQUENCIES = listOf("anytime" to "When done", "daily" to "Next day", "weekly" to "Next week")

        /** Non-blank trimmed checklist steps; empty list = no checklist. */
        fun stepsFrom(text: String): List<String> =
            text.lines().map { it.trim() }.filter { it.isNotEmpty() }
    }
}
