/*
 * Unit tests for the pure due-date helpers, with no app or server. dueLabel receives a fixed
 * "today", so the results do not depend on the clock. The tests cover label wording, the order of
 * overdue, today, upcoming and undated items, and grouping by child name.
 */
package com.lorroto

import com.lorroto.data.model.ChoreAssignmentDto
import com.lorroto.ui.dueLabel
import com.lorroto.ui.groupActiveByChild
import com.lorroto.ui.sortedByDue
import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Due-date labels and ordering (dueLabel, sortedByDue) and the dashboard's grouping by child (groupActiveByChild). */
class DueRulesTest {
    /**
     * The fixed "today" passed to dueLabel. It is a Monday, so the weekday names in the expected
     * labels are predictable.
     */
    private val monday = LocalDate(2026, 7, 6)

    /**
     * Builds a pending assignment for child id 1 that reuses id for its first two fields. Only the
     * title, child name and due fields vary between fixtures.
     */
    private fun a(id: Int, title: String, child: String = "Ann", due: String? = null, status: String? = null) =
        ChoreAssignmentDto(id, id, title, 5, child_id = 1, child_name = child, status = "pending", due_date = due, due_status = status)

    @Test fun dueLabelWording() {
        // A "today" status yields the label without reading the date, so even an unparseable date
        // is labelled.
        assertEquals("Due today", dueLabel("not a date", "today", monday))
        assertEquals("Due tomorrow", dueLabel("2026-07-07", "upcoming", monday))
        // Up to six days ahead shows the weekday, and seven or more days ahead shows month and
        // day. Overdue dates follow the same six-versus-seven-day split.
        assertEquals("Due Sun", dueLabel("2026-07-12", "upcoming", monday))
        assertEquals("Due Jul 13", dueLabel("2026-07-13", "upcoming", monday))
        assertEquals("Overdue (Tue)", dueLabel("2026-06-30", "overdue", monday))
        assertEquals("Overdue (Jun 29)", dueLabel("2026-06-29", "overdue", monday))
        // A missing date, a missing status or a non-ISO date each give no label.
        assertNull(dueLabel(null, "upcoming", monday))
        assertNull(dueLabel("2026-07-07", null, monday))
        assertNull(dueLabel("07/07/2026", "upcoming", monday))
    }

    @Test fun sortedByDueOrdersOverdueTodayUpcomingThenUndated() {
        val list = listOf(
            a(1, "none"), a(2, "up late", due = "2026-07-20", status = "upcoming"), a(3, "today", due = "2026-07-06", status = "today"),
            a(4, "over new", due = "2026-07-05", status = "overdue"), a(5, "up soon", due = "2026-07-08", status = "upcoming"),
            a(6, "over old", due = "2026-06-01", status = "overdue"), a(7, "none 2"),
        )
        // Overdue comes first with the oldest date first (6 then 4), then today (3), then upcoming
        // with the soonest first (5 then 2). Undated items come last in input order (1 then 7).
        assertEquals(listOf(6, 4, 3, 5, 2, 1, 7), sortedByDue(list).map { it.id })
    }

    @Test fun groupActiveByChildSortsNamesThenDueThenTitle() {
        val groups = groupActiveByChild(
            listOf(
                a(1, "beds", "ben"), a(2, "Zoo", "Ann"), a(3, "apples", "Ann"), a(4, "Dishes", "Cleo"),
                a(5, "mop", "Ann", due = "2026-07-01", status = "overdue"), a(6, "Bins", "Ben"),
            ),
        )
        // Names are ordered ignoring case, yet "ben" and "Ben" stay separate groups, in input
        // order.
        assertEquals(listOf("Ann", "ben", "Ben", "Cleo"), groups.map { it.first })
        // Within a child's group, the overdue item comes first. The undated ones follow by title
        // ignoring case, so "apples" comes before "Zoo".
        assertEquals(listOf(5, 3, 2), groups[0].second.map { it.id })
    }
}
