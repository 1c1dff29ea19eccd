package com.lorroto.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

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
