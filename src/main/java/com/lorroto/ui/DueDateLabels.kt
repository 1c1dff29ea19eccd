package com.lorroto.ui

import com.lorroto.data.model.ChoreAssignmentDto

import kotlin.math.abs
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.daysUntil
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.todayIn

/**
 * Map a chore assignment's `due_status` to a short user-facing label.
 *
 * The `due_status` captures the bucket; this function formats the wording.
 *
 * Examples (today = Mon, 2026-07-06):
 * - due_status="today"     -> "Due today"
 * - due_status="overdue"/Wed 2026-07-01 -> "Overdue (Wed)"
 * - due_status="upcoming"/Fri 2026-07-10 -> "Due Fri"
 * - due_status="upcoming"/Tue 2026-07-07 -> "Due tomorrow"
 * - due_status="upcoming"/Thu 2026-08-06 -> "Due Aug 6" (>6 days out)
 * - due_status=null/due_date=null -> no label
 */
private val DAY_NAMES = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
private val MONTH_NAMES =
    listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

/** Today's date in the device's local time zone. */
@OptIn(ExperimentalTime::class)
public fun deviceToday(): LocalDate =
    Clock.System.todayIn(TimeZone.currentSystemDefault())

/**
 * Produce a label for a chore's due_date + due_status.
 *
 * @param dueDate ISO date yyyy-MM-dd, or null.
 * @param status "overdue" | "today" | "upcoming" | null.
 * @param today defaults to the device's local current date.
 */
public fun dueLabel(
    dueDate: String?,
    status: String?,
    today: LocalDate = deviceToday(),
): String? {
    // A missing date or status yields no label rather than a guessed one.
    if (dueDate == null || status == null) return null

    // Checked before parsing, so "today" is labelled even when dueDate is malformed.
    if (status == "today") return "Due today"

    // Unparseable dates give no label instead of throwing.
    val due = try {
        LocalDate.parse(dueDate)
    } catch (_: Throwable) {
        return null
    }
    // Positive for future dates: a date four days ahead gives 4, and a date two days past gives
    // -2.
    val deltaDays = today.daysUntil(due)

    val dayName: String
    // Within six days either way a weekday name is unambiguous; beyond that the label shows month
    // and day, e.g. "Aug 6".
    if (abs(deltaDays) < 7) {
        // DayOfWeek ordinals run Monday 0 to Sunday 6, matching DAY_NAMES; Month ordinals likewise
        // match MONTH_NAMES.
        dayName = DAY_NAMES[due.dayOfWeek.ordinal]
    } else {
        dayName = "${MONTH_NAMES[due.month.ordinal]} ${due.day}"
    }

    return when {
        // Overdue is checked first; any unrecognised status falls through and reads like upcoming.
        status == "overdue" -> "Overdue ($dayName)"
        deltaDays == 1 -> "Due tomorrow"
        else -> "Due $dayName"
    }
}

/**
 * Sort assignments: overdue first, then today, then upcoming (each by due date),
 * then everything else.
 * Returns a new list (stable), does not mutate the input.
 */
public fun sortedByDue(list: List<ChoreAssignmentDto>): List<ChoreAssignmentDto> =
    list.sortedWith(
        Comparator { a, b ->
            // "0" < "1" < "2" < "9" in ASCII, which maps overdue first, today second,
            // upcoming third, and every other due_status (or null) last.
            fun category(a: ChoreAssignmentDto) = when (a.due_status) {
                "overdue" -> "0" + a.due_date
                "today" -> "1"
                "upcoming" -> "2" + a.due_date
                else -> "9"
            }
            // Overdue and upcoming keys end with the ISO date, so string order is date order
            // within those buckets.
            compareValues(category(a), category(b))
        },
    )

/**
 * Convert a [LocalDate] to a Material3 DatePicker millis value: the start of
 * that day in UTC.
 */
@OptIn(ExperimentalTime::class)
public fun LocalDate.toPickerMillis(): Long =
    atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()

/**
 * Reverse of [toPickerMillis]: convert a Material3 DatePicker millis value
 * to a [LocalDate] in UTC.
 */
@OptIn(ExperimentalTime::class)
public fun Long.pickerMillisToDate(): LocalDate =
    Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.UTC).date

/** `this + days` days. Returns a new (immutable) LocalDate. */
public fun LocalDate.plusDays(days: Int): LocalDate =
    this.plus(days, DateTimeUnit.DAY)
