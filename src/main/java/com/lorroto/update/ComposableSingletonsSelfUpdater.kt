/*
 * Holds fixed composable lambdas for an update dialog's title and its download and later labels,
 * built once so every use shares the same instances.
 */
package com.lorroto.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Static composable content used by the self-updater dialog. */
internal object ComposableSingletonsSelfUpdater {
    val updateAvailableTitle: @Composable () -> Unit = {
        Text("Update available")
    }

    /**
     * The RowScope receiver matches a Material button's content slot, so these labels can be
     * passed straight in.
     */
    val downloadButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Download")
    }

    val laterButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Later")
    }
}
