/*
 * Renders chore auctions in two places: a dialog that lists auctions and lets the user start a new
 * one by picking a chore, and a card where a single auction is shown and a bid is entered. The
 * dialog switches between a chore picker and the auction list using a local flag. Every action in
 * the dialog goes to the view model, and its controls are disabled while `state.busy` is true. The
 * card keeps the typed bid in local state tied to the auction id and passes the parsed number to
 * `onBid`.
 */
package com.lorroto.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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

import com.lorroto.data.model.AuctionDto
import com.lorroto.data.model.DraftChoreDto

@Composable
fun AuctionsDialog(
    state: AuctionsState,
    chores: List<DraftChoreDto>,
    vm: AuctionsViewModel,
    onClose: () -> Unit,
) {
    // When true, the dialog shows the chore picker; when false, it shows the auction list. The
    // flag goes back to false after a chore is picked or Back is pressed. Because it is held in
    // `remember`, it resets once the dialog leaves composition.
    var choosing by remember { mutableStateOf(false) }
    // Tapping outside or pressing back closes the dialog only when the state is not busy, the same
    // rule as the disabled Close button. This keeps the dialog open while a request is in flight.
    AlertDialog(
        onDismissRequest = { if (!state.busy) onClose() },
        title = { Text(if (choosing) "Auction a chore" else "Auctions") },
        text = {
            Column(Modifier.heightIn(max = 480.dp)) {
                if (choosing) {
                    Text(
                        "Kids bid the fewest points they'd do it for. Bids are secret; the lowest wins.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    LazyColumn {
                        // Rows are keyed by chore id so they keep their identity when the list
                        // changes. Picking a chore calls `vm.open` with that id and returns to the
                        // list view at once, without waiting for the call to finish.
                        items(chores, key = { it.id }) { ch ->
                            TextButton(
                                onClick = { vm.open(ch.id); choosing = false },
                                enabled = !state.busy,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text("${ch.title} (up to ${ch.points} pts)",
                                    modifier = Modifier.fillMaxWidth())
                            }
                        }
                    }
                } else {
                    // The empty notice appears above a LazyColumn that is still composed but has
                    // no items.
                    if (state.auctions.isEmpty()) Text("No auctions right now.")
                    LazyColumn {
                        items(state.auctions, key = { it.id }) { a ->
                            Column(Modifier.padding(vertical = 6.dp)) {
                                Text(a.chore.title, fontWeight = FontWeight.SemiBold)
                                Text(
                                    auctionStatusLine(a),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                if (a.isOpen) {
                                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.Top) {
                                        // The winner button is enabled only when the auction has
                                        // at least one bid. For example, with `bid_count` at 0 it
                                        // stays disabled, while Cancel stays enabled whenever the
                                        // state is not busy.
                                        Button(onClick = { vm.close(a.id) },
                                            enabled = !state.busy && a.bid_count > 0) {
                                            Text("Pick a winner")
                                        }
                                        OutlinedButton(onClick = { vm.cancel(a.id) },
                                            enabled = !state.busy) { Text("Cancel") }
                                    }
                                }
                            }
                            HorizontalDivider()
                        }
                    }
                }
                // A message from the state is shown below whichever view is active, either the
                // picker or the list.
                state.message?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = MaterialTheme.colorScheme.primary)
                }
            }
        },
        confirmButton = {
            if (!choosing && chores.isNotEmpty()) {
                // The old message is cleared before switching to the picker, so it does not carry
                // over into the new view. The button is hidden when there are no chores to offer
                // or the picker is already open.
                TextButton(onClick = { vm.clearMessage(); choosing = true }) {
                    Text("Start one")
                }
            }
        },
        dismissButton = {
            TextButton(onClick = {
                if (choosing) choosing = false else onClose()
            }, enabled = !state.busy) { Text(if (choosing) "Back" else "Close") }
        },
    )
}

@Composable
fun AuctionCard(a: AuctionDto, myId: Int?, busy: Boolean, onBid: (Int) -> Unit) {
    // Because `remember` is keyed on `a.id`, the typed text resets to empty when this card is
    // reused for a different auction.
    var bid by remember(a.id) { mutableStateOf("") }
    Card(
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (a.isOpen) Color(0xFFFFF3E6) else Color(0xFFEBFBEE),
        ),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text("Auction: ${a.chore.title}", fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium, color = Color(0xFF5C3B00))
            if (a.isOpen) {
                Text("Worth ${a.chore.points} pts. Bid the fewest points you'd do it for. " +
                    "Lowest bid wins!", style = MaterialTheme.typography.bodySmall,
                    color = Color(0xFF5C3B00))
                // This line is shown only when `my_bid` is non-null. Its value is cut to a whole
                // number with `toInt`, so 12.0 is shown as 12.
                a.my_bid?.let {
                    Text("Your secret bid: ${it.toInt()} (you can change it)",
                        style = MaterialTheme.typography.bodySmall, color = Color(0xFF5C3B00))
                }
                Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = bid,
                        // Keep digits only, at most three of them
                        onValueChange = { v -> bid = v.filter(Char::isDigit).take(3) },
                        modifier = Modifier.width(120.dp),
                        label = { Text("Points") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                    )
                    Spacer(Modifier.width(8.dp))
                    // Bid is enabled only when the text parses as a number. With the three-digit
                    // filter, that means values from 0 to 999, and "007" parses to 7. On click,
                    // the parsed value goes to `onBid` and the field is cleared right away,
                    // whatever the outcome of the bid.
                    Button(
                        onClick = { bid.toIntOrNull()?.let(onBid); bid = "" },
                        enabled = !busy && bid.toIntOrNull() != null,
                    ) { Text("Bid") }
                }
            } else {
                // For a closed auction, the winner's id is compared with `myId`. A match, such as
                // both being 7, gives the "You won" wording. A null winner together with a null
                // `myId` also counts as a match, because null equals null.
                val w = a.winner
                val txt = if (w?.id == myId) "You won it for ${a.winning_bid} points!"
                    else "${w?.name} won it with ${a.winning_bid} points."
                Text(txt, color = Color(0xFF1B5E20))
            }
        }
    }
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons.
 */
internal val closeAndRevealButton: @Composable RowScope.() -> Unit = { Text("Close & reveal") }

internal val cancelButton: @Composable RowScope.() -> Unit = { Text("Cancel") }

internal val newAuctionButton: @Composable RowScope.() -> Unit = { Text("New auction") }

/**
 * No RowScope receiver here, so it fits label slots instead.
 */
internal val pointsLabel: @Composable () -> Unit = { Text("Points") }

internal val bidButton: @Composable RowScope.() -> Unit = { Text("Bid") }
