/*
 * Serializable payload pairing reminder settings with a timezone; absent JSON fields decode to
 * default settings and "UTC".
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReminderSettingsResponse(
    val settings: ReminderSettingsDto = ReminderSettingsDto(),
    val timezone: String = "UTC"
)
