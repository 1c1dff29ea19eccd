/*
 * Serializable reminder settings; property names are the JSON keys, and missing keys take these
 * defaults.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReminderSettingsDto(
    val enabled: Boolean = true,
    val due_today_at: String = "16:00",
    val overdue_at: String = "08:00",
    val quiet_after: String = "20:00",
    val parent_summary: Boolean = true,
)
