/*
 * Shows a dialog with the point history for a child, or for the signed-in user when childId is
 * null, plus an optional form for adjusting points. A PointsViewModel is fetched per childId, and
 * its history, loading and saving flows are read as Compose state. The model loads again whenever
 * childId changes. One-shot events from the model set a local status message and clear the form
 * after a successful adjustment. They also pass the new balance or a sign-out request up through
 * the callbacks. HistoryRow draws each transaction as a signed, coloured delta with its label,
 * date and resulting balance.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import com.lorroto.data.model.PointTransactionDto
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PointsDialog(
    title: String,
    childId: Int?,
    canAdjust: Boolean,
    onDismiss: () -> Unit,
    onBalanceChanged: (Int) -> Unit = {},
    onSignOut: () -> Unit = {},
) {
    // The key gives each child its own view model instance, so switching children does not show
    // the previous child's history. For example, childId 7 gives "points-7" and null gives
    // "points-me".
    val model: PointsViewModel = koinViewModel(
        key = "points-${childId ?: "me"}",
    )
    val history by model.history.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    val saving by model.saving.collectAsState()
    // These remember calls take no key, so the message and the typed delta and note survive a
    // change of childId within the same composition.
    var message by remember { mutableStateOf<String?>(null) }
    var delta by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }

    // Runs on first composition and again each time childId changes, so the history always matches
    // the shown child.
    LaunchedEffect(childId) { model.load(childId) }

    // Keyed on the view model, so a new childId's view model gets its own collector.
    LaunchedEffect(model) {
        // Collecting suspends for as long as the effect lives, and events are handled one at a
        // time in arrival order.
        model.events.collect { ev ->
            when (ev) {
                is PointsEvent.Message -> message = ev.text
                is PointsEvent.Adjusted -> {
                    // The form is cleared only after the model confirms the save, so a failed
                    // adjustment keeps the user's input for a retry.
                    message = "Saved. New balance: ${ev.balance} pts"
                    delta = ""
                    note = ""
                    onBalanceChanged(ev.balance)
                }
                is PointsEvent.SignOut -> onSignOut()
            }
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The form needs a concrete child id to send to adjust. Without one, or without
                // permission, the dialog only lists the history.
                if (canAdjust && childId != null) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The filter checks each character's index in the typed text, so a minus
                        // survives only in the first position. For example, "--5" becomes "-5",
                        // "5-3" becomes "53" and "a-1" becomes "1". A lone "-" or an empty field
                        // can still be submitted, and it is up to the model to interpret that.
                        OutlinedTextField(
                            value = delta,
                            // Keep digits and a leading minus sign only.
                            onValueChange = { it.filterIndexed { i, c ->
                                c.isDigit() || (i == 0 && c == '-')
                            }.let { s -> delta = s } },
                            label = { Text("Adjust") },
                            placeholder = { Text("+10 or -5") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                            ),
                            modifier = Modifier.width(110.dp),
                        )
                        // Anything typed past 200 characters is dropped rather than rejected.
                        OutlinedTextField(
                            value = note,
                            onValueChange = { note = it.take(200) },
                            label = { Text("Note (optional)") },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // Disabled while a save is running, so repeated taps cannot send the same
                    // adjustment twice. The delta is passed as raw text.
                    Button(
                        onClick = {
                            model.adjust(childId, delta, note)
                        },
                        enabled = !saving,
                    ) {
                        Text(if (saving) "Saving…" else "Adjust points")
                    }
                }
                message?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                HorizontalDivider()
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 80.dp, max = 360.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    when {
                        // The spinner shows only when there are no rows yet. During a reload, the
                        // rows already loaded stay visible instead of flashing to a spinner.
                        isLoading && history.isEmpty() ->
                            CircularProgressIndicator(Modifier.align(Alignment.Center))
                        history.isEmpty() -> Text(
                            "No point changes yet.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        else -> {
                            LazyColumn {
                                // Keying rows by transaction id keeps each row's identity stable
                                // when new transactions are added to the list.
                                items(history, key = { it.id }) { row ->
                                    HistoryRow(row)
                                }
                            }
                        }
                    }
                }
            }
        },
    )
}

@Composable
private fun HistoryRow(t: PointTransactionDto) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Positive deltas get an explicit plus sign and green text, while negatives already carry
        // their minus and show in red. For example, 10 shows as "+10" and -5 as "-5". Zero is not
        // positive, so it shows as "0" in red.
        Text(
            "${if (t.delta > 0) "+" else ""}${t.delta}",
            modifier = Modifier.width(48.dp),
            color = if (t.delta > 0)
                Color(0xFF15803D)
            else
                Color(0xFFB91C1C),
            fontWeight = FontWeight.SemiBold,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                t.label,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The second line shows the date together with the running balance after this
            // transaction.
            Text(
                "${t.date} · balance ${t.balance_after}",
                color = MaterialTheme.colorScheme
                    .onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
