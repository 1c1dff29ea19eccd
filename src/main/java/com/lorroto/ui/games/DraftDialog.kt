/*
 * Renders the full-screen chore draft from the view model's state flow and sends user actions back
 * to it: setRounds and start during setup, and pick while picking. Each recomposition reads one
 * state snapshot. Its phase decides the header text, whether the rounds chips or the pick order
 * appear, whether the chore grid shows, and whether Done is offered. The busy flag blocks closing
 * and starting while a request runs. Every close path reports whether the log records a pick.
 */
package com.lorroto.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Button contents with a RowScope receiver, which matches the content slot of Material buttons, so
 * they can be passed as content directly.
 */
internal val closeButton: @Composable RowScope.() -> Unit = { Text("Close") }

internal val shuffleOrderButton: @Composable RowScope.() -> Unit = { Text("Shuffle the order") }

internal val doneButton: @Composable RowScope.() -> Unit = { Text("Done") }

/**
 * The chore draft, shown full screen: choose the number of rounds, shuffle the order,
 * then each child picks a chore in turn. [onClose] gets whether anything was picked.
 */
@Composable
fun DraftDialog(vm: DraftViewModel, onClose: (assigned: Boolean) -> Unit) {
    // collectAsState subscribes to the view model's state flow, so each new state value recomposes
    // the whole dialog from one snapshot s.
    val s by vm.state.collectAsState()
    // True as soon as any log line contains the substring "picked". It is recomputed on every
    // recomposition and passed to every onClose call, so the answer depends on the log wording.
    val assigned = s.log.any { "picked" in it }

    // usePlatformDefaultWidth = false drops the platform's dialog width, so the Surface below can
    // fill the screen.
    Dialog(
        // Back and outside taps are ignored while a request is running.
        onDismissRequest = { if (!s.busy) onClose(assigned) },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                Row(Modifier.fillMaxWidth()) {
                    // In PICKING, the round suffix appears only when rounds > 1: with rounds 2 and
                    // round 1 the header ends in "pick a chore (round 1)", and with rounds 1 there
                    // is no suffix.
                    Text(
                        when (s.phase) {
                            DraftPhase.SETUP -> "Chore draft"
                            DraftPhase.SHUFFLING -> "Shuffling…"
                            DraftPhase.DONE -> "Draft finished"
                            DraftPhase.PICKING -> "${s.current?.name}, pick a chore" +
                                if (s.rounds > 1) " (round ${s.round})" else ""
                        },
                        style = MaterialTheme.typography.headlineSmall,
                        modifier = Modifier.weight(1f),
                    )
                    // Disabled while busy, matching the dismiss guard above.
                    TextButton(onClick = { onClose(assigned) }, enabled = !s.busy) {
                        Text("Close")
                    }
                }
                Spacer(Modifier.height(8.dp))

                // Setup shows the rounds picker and Shuffle, and every other phase shows the pick
                // order instead.
                if (s.phase == DraftPhase.SETUP) {
                    Text("Everyone gets a turn to pick a chore. The order is random.")
                    Spacer(Modifier.height(8.dp))
                    Text("Rounds", style = MaterialTheme.typography.labelLarge)
                    // One chip for each round count from 1 to 3. The selected chip is the one
                    // equal to s.rounds, and a tap calls setRounds, with the new value coming back
                    // through state.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        (1..3).forEach { n ->
                            FilterChip(
                                selected = s.rounds == n,
                                onClick = { vm.setRounds(n) },
                                label = { Text("$n") },
                            )
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = vm::start, enabled = !s.busy, modifier = Modifier.fillMaxWidth()) {
                        Text("Shuffle")
                    }
                } else {
                    // The order, current picker highlighted
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The order is numbered from 1. A chip is highlighted only in PICKING,
                        // when its id equals the current picker's id, so nothing is highlighted
                        // while shuffling or after the draft ends.
                        s.order.forEachIndexed { i, kid ->
                            val isCurrent = s.phase == DraftPhase.PICKING &&
                                kid.id == s.current?.id
                            AssistChip(
                                onClick = {},
                                label = { Text("${i + 1}. ${kid.name}") },
                                colors = if (isCurrent) {
                                    AssistChipDefaults.assistChipColors(
                                        containerColor = MaterialTheme.colorScheme.primary,
                                        labelColor = MaterialTheme.colorScheme.onPrimary,
                                    )
                                } else {
                                    AssistChipDefaults.assistChipColors()
                                },
                            )
                        }
                    }
                }

                // Chores the current picker can choose from
                if (s.phase == DraftPhase.PICKING) {
                    // weight(1f) gives the grid the height left between the header and the log.
                    // Adaptive(150.dp) fits as many columns of at least 150 dp as the width
                    // allows, for example two on a 340 dp column.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(150.dp),
                        modifier = Modifier.weight(1f).padding(top = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Keying by chore id keeps each card's identity when s.choices changes
                        // between picks. Tapping a card sends that chore to vm.pick.
                        items(s.choices, key = { it.id }) { ch ->
                            ElevatedCard(onClick = { vm.pick(ch) }) {
                                Column(Modifier.padding(12.dp)) {
                                    Text(ch.title, maxLines = 2)
                                    Text(
                                        "${ch.points} pts",
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                    // The label appears only when available_child_ids holds exactly one child.
                                    if (ch.available_child_ids.size == 1) {
                                        Text(
                                            "untaken",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = MaterialTheme.colorScheme.primary,
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Outside PICKING, this weighted spacer takes the grid's place, which keeps
                    // the log, the error and Done at the bottom.
                    Spacer(Modifier.weight(1f))
                }

                // Only the last six log lines are shown, oldest first, and a shorter log is shown
                // whole.
                s.log.takeLast(6).forEach {
                    Text(it, style = MaterialTheme.typography.bodySmall)
                }
                s.error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                }

                if (s.phase == DraftPhase.DONE) {
                    Spacer(Modifier.height(8.dp))
                    // Done appears only in DONE and, unlike Close, does not depend on busy.
                    Button(onClick = { onClose(assigned) }, modifier = Modifier.fillMaxWidth()) {
                        Text("Done")
                    }
                }
            }
        }
    }
}
