package com.lorroto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorroto.data.model.ChoreAssignmentDto
import kotlinx.datetime.LocalDate

/**
 * Colour-coded pill showing the label of an assignment's due date. Renders nothing when the
 * assignment has no due label.
 */
@Composable
fun DueBadge(assignment: ChoreAssignmentDto, modifier: Modifier = Modifier) {
    val text = dueLabel(assignment.due_date, assignment.due_status) ?: return
    // Any status other than overdue or today, including null, gets the neutral secondary colours.
    val (bg, fg) = when (assignment.due_status) {
        "overdue" -> MaterialTheme.colorScheme.errorContainer to MaterialTheme.colorScheme.onErrorContainer
        // Warm amber for "today".
        "today" -> Color(0xFFFEF3C7) to Color(0xFF92400E)
        else -> MaterialTheme.colorScheme.secondaryContainer to MaterialTheme.colorScheme.onSecondaryContainer
    }
    Text(
        text = text,
        modifier = modifier
            .background(bg, RoundedCornerShape(50))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = fg,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Modal calendar picker for a due date. [initial] is an ISO-8601 date string or null. Confirm
 *  calls [onSave] with the picked date as an ISO-8601 string (null when nothing is picked); the
 *  "Clear" action calls it with null. */
@Composable
fun DueDateDialog(
    initial: String?,
    onDismiss: () -> Unit,
    onSave: (String?) -> Unit,
) {
    // A null or unparseable initial value falls back to today's date, so the picker always opens
    // with a day selected.
    val initialDate = initial?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        ?: deviceToday()
    // This conversion must stay the inverse of pickerMillisToDate used on save, or the saved day
    // can differ from the one shown.
    val state = rememberDatePickerState(initialSelectedDateMillis = initialDate.toPickerMillis())
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onSave(state.selectedDateMillis?.let { it.pickerMillisToDate().toString() })
            }) { Text("Save") }
        },
        dismissButton = {
            Row {
                // Clear is offered only when a value was passed in, even one that failed to parse;
                // a new date has nothing to clear.
                if (initial != null) {
                    TextButton(onClick = { onSave(null) }) { Text("Clear") }
                }
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        },
    ) {
        DatePicker(state = state)
    }
}
