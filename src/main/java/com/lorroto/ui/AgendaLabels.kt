package com.lorroto.ui

import kotlinx.datetime.LocalDate

private val MONTHS = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

/**
 * "Today", "Tomorrow", then "Wednesday, Jun 11" style headings (no year). Falls back to
 * [isoDate] itself when it can't be parsed.
 */
fun agendaDayLabel(isoDate: String, index: Int): String {
    // The first two labels depend only on index, not on the date itself.
    if (index == 0) return "Today"
    if (index == 1) return "Tomorrow"
    return runCatching {
        val date = LocalDate.parse(isoDate)
        // Runs only after parse succeeded, so the split yields three numbers.
        val (_, month, day) = isoDate.split("-").map { it.toInt() }
        val weekday = date.dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() }
        "$weekday, ${MONTHS[month - 1]} $day"
    }.getOrElse { isoDate }
}

/**
 * "09:00" → "9:00 AM" when [use24Hour] is false; when it's true the hour is zero-padded
 * to two digits. Passes [hhmm] through unchanged when the hour isn't parseable.
 */
fun agendaTime(hhmm: String, use24Hour: Boolean): String {
    val parts = hhmm.split(":")
    val hour = parts.getOrNull(0)?.toIntOrNull() ?: return hhmm
    // Minute text is copied as given, never padded or checked.
    val minute = parts.getOrNull(1) ?: "00"
    if (use24Hour) return "${hour.toString().padStart(2, '0')}:$minute"
    // Example: 13:05 → 1:05 PM, 0:30 → 12:30 AM.
    val h12 = hour % 12
    val displayHour = if (h12 == 0) 12 else h12
    return "$displayHour:$minute ${if (hour < 12) "AM" else "PM"}"
}
