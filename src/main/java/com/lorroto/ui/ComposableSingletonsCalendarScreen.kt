/*
 * Holds the calendar screen's fixed composable content as top-level values, so each lambda is
 * built once and reused on every recomposition. RowScope receivers fit button content slots, and
 * LazyItemScope receivers fit items in a lazy list.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Has no receiver, so it fits any plain composable slot, such as a title.
 */
internal val calendarTitleLambda:
@Composable () -> Unit = { Text(text = "Calendar", style = MaterialTheme.typography.titleLarge) }

internal val refreshButtonTextLambda:
@Composable RowScope.() -> Unit = {
    Text(text = "Refresh")
}
internal val nothingPlannedTextLambda:
@Composable LazyItemScope.() -> Unit = { Text(
    text = "Nothing planned",
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    style = MaterialTheme.typography.bodyMedium,
) }

internal val calendarSpacerLambda:
@Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(16.dp))
}
