package com.lorroto.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Built once at top level, so every use shares one lambda.
 */
internal val closeButton: @Composable RowScope.() -> Unit = { Text("Close") }

internal val shuffleOrderButton: @Composable RowScope.() -> Unit = { Text("Shuffle the order") }

internal val doneButton: @Composable RowScope.() -> Unit = { Text("Done") }
