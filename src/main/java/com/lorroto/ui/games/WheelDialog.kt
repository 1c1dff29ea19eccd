package com.lorroto.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val bonusWheelTitle: @Composable () -> Unit = {
    Text("Bonus wheel")
}

internal val spinButton: @Composable RowScope.() -> Unit = {
    Text("Spin!")
}

/**
 * Distinct name needed, since closeButton already exists in this package.
 */
internal val wheelCloseButton: @Composable RowScope.() -> Unit = {
    Text("Close")
}
