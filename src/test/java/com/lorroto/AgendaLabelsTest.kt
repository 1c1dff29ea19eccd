/*
 * Checks agendaDayLabel and agendaTime against fixed inputs, including text that is not a date or
 * time.
 */
package com.lorroto

import com.lorroto.ui.agendaDayLabel
import com.lorroto.ui.agendaTime
import org.junit.Assert.assertEquals
import org.junit.Test

/** The calendar's day headings and event times. */
class AgendaLabelsTest {
    @Test fun dayLabels() {
        // An offset of 0 or 1 gives Today or Tomorrow whatever the date; 2 or more gives the
        // weekday and month day.
        assertEquals("Today", agendaDayLabel("2025-06-11", 0))
        assertEquals("Tomorrow", agendaDayLabel("2025-06-12", 1))
        assertEquals("Wednesday, Jun 11", agendaDayLabel("2025-06-11", 2))
        assertEquals("Monday, Jan 5", agendaDayLabel("2026-01-05", 3))
        // Text that is not a date comes back unchanged.
        assertEquals("soon", agendaDayLabel("soon", 2))
    }

    @Test fun twelveHourTimes() {
        assertEquals("1:05 PM", agendaTime("13:05", false))
        assertEquals("12:30 AM", agendaTime("00:30", false))
        assertEquals("12:00 PM", agendaTime("12:00", false))
        assertEquals("9:00 AM", agendaTime("09:00", false))
    }

    @Test fun twentyFourHourAndUnreadableTimes() {
        // With 24-hour time the hour is padded to two digits, even when the minutes are missing.
        assertEquals("09:00", agendaTime("9:00", true))
        assertEquals("07:00", agendaTime("7", true))
        assertEquals("all day", agendaTime("all day", false))
    }
}
