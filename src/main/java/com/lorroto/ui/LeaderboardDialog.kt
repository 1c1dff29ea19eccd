/*
 * Shows this week's leaderboard in a dialog. On first composition it asks LeaderboardViewModel to
 * load, then reads its entries and loading flag. It also listens to the model's one-shot events: a
 * snackbar event becomes an inline error line and a sign-out event calls onSignOut.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel

/** This week's leaderboard (LeaderboardViewModel): rank, name and points of each child. */
@Composable
fun LeaderboardDialog(onDismiss: () -> Unit, onSignOut: () -> Unit) {
    val model = koinViewModel<LeaderboardViewModel>()
    val entries by model.entries.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    var message by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so load runs once each time the dialog enters composition and not on
    // recomposition; the event collection below starts once in the same way.
    LaunchedEffect(Unit) { model.load() }
    LaunchedEffect(Unit) {
        model.events.collect { ev ->
            when (ev) {
                is LeaderboardEvent.ShowSnackbar -> message = ev.message
                is LeaderboardEvent.SignOut -> onSignOut()
            }
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text("This week") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The message is drawn as red text inside the dialog rather than in a snackbar,
                // and it stays until the next message replaces it.
                message?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                when {
                    // The spinner shows only while loading with no entries, so a reload keeps the
                    // current entries on screen.
                    isLoading && entries.isEmpty() -> CircularProgressIndicator()
                    entries.isEmpty() -> Text("No points this week yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    else -> entries.forEach { e ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text("#${e.rank}", Modifier.width(40.dp), fontWeight = FontWeight.SemiBold)
                            Text(e.name, Modifier.weight(1f))
                            Text("${e.points} pts")
                        }
                    }
                }
            }
        },
    )
}
