/*
 * Wraps app content in MaterialTheme using its default colors, typography and shapes.
 */
package com.lorroto.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun LorroToTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        content = content,
    )
}
