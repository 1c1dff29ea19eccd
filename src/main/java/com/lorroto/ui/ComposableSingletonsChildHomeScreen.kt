/*
 * Keeps the child home screen's unchanging button labels, spacer and empty-list message as single
 * shared lambdas, so recomposition passes the same instances. Button labels use RowScope
 * receivers, and list entries use LazyItemScope.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val signOutButtonTextLambda:
@Composable RowScope.() -> Unit = {
    Text(text = "Sign out")
}
/**
 * Shown as a lazy list item with its text fixed here.
 */
internal val allDoneMutedLineLambda:
@Composable LazyItemScope.() -> Unit = { ChildMutedLine("All done for now. Nice work!")
}
internal val childHomeSpacerLambda:
@Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(16.dp))
}
internal val markDoneButtonTextLambda:
@Composable RowScope.() -> Unit = { Text(text = "Mark Done")
}
internal val markDonePhotoButtonTextLambda:
@Composable RowScope.() -> Unit = { Text(text = "Mark Done with Photo")
}
