/*
 * Checks the child's Calendar screen against family calendars whose links point at local iCal
 * files. A timed event and an all-day event must show their location and calendar name, and a link
 * to a file that was never written must show as an unreadable calendar. After the file is
 * rewritten, Refresh must show the new event and drop the removed one. Events are dated from today
 * in UTC, so they fall in the coming week.
 */
package com.lorroto

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.server.Calendar

/** Job 18: a child's agenda for the coming week from the family's iCal links. */
class CalendarTest : AppTest() {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Today plus [plus] days in UTC as an ISO date with its dashes removed, which is the compact
     * form iCal's DTSTART expects.
     */
    private fun day(plus: Long) = LocalDate.now(ZoneOffset.UTC).plusDays(plus).toString().replace("-", "")

    /**
     * Wraps each event body in its own VEVENT block inside one VCALENDAR. With no arguments it
     * yields a calendar with no events.
     */
    private fun ics(vararg events: String) =
        "BEGIN:VCALENDAR\n" + events.joinToString("") { "BEGIN:VEVENT\n$it\nEND:VEVENT\n" } + "END:VCALENDAR\n"

    @Test fun agendaRefreshesAndShowsUnreadableCalendar() {
        val file = File(tmp.root, "home.ics")
        val swim = "SUMMARY:Swim practice\nLOCATION:Pool\nDTSTART:${day(0)}T090000Z\nDTEND:${day(0)}T100000Z"
        file.writeText(ics(swim, "SUMMARY:Grandma visits\nDTSTART;VALUE=DATE:${day(0)}"))
        val fam = family()
        server.state.calendars += Calendar(server.state.nextId(), fam, "Home", file.toURI().toString(), "#1E88E5")
        // This calendar's file is never created, so loading it fails and the agenda reports it by
        // name.
        server.state.calendars += Calendar(server.state.nextId(), fam, "School", File(tmp.root, "gone.ics").toURI().toString(), "#E53935")
        member(fam, "Kim", "child", "kim@gmail.com")
        signIn("kim@gmail.com")
        tap("Calendar")
        waitFor("Swim practice")
        waitFor("Pool · Home", substring = true)
        waitFor("Grandma visits")
        waitFor("All day · Home")
        // Only today and tomorrow get events, so at least one other day of the week shows as
        // empty.
        waitFor("Nothing planned")
        waitFor("School: Not found", substring = true)

        file.writeText(ics(swim, "SUMMARY:Dentist\nDTSTART:${day(1)}T150000Z"))
        tap("Refresh")
        waitFor("Dentist")
        // The rewritten file no longer has the all-day event, so after the refresh no node may
        // still show it.
        compose.onAllNodesWithText("Grandma visits").assertCountEquals(0)
    }
}
