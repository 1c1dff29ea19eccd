/*
 * Stores the fixed Save, No due date and Cancel button labels as shared RowScope lambdas, created
 * once and reused across recompositions.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val saveButtonTextLambda:
@Composable RowScope.() -> Unit = {
    Text(text = "Save")
}
internal val noDueDateButtonTextLambda:
@Composable RowScope.() -> Unit = {
    Text(text = "No due date")
}
internal val cancelButtonTextLambda:
@Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
}
