/*
 * Keeps row-scoped composable lambdas, each showing one fixed text label; because each is an
 * object property, every use gets the same lambda instance.
 */
package com.lorroto.ui.plinko

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletons {
    val `lambda-2045369706`: @Composable RowScope.() -> Unit = { Text("Done") }
    val `lambda-1539481880`: @Composable RowScope.() -> Unit = { Text("Close") }
    val `lambda-1542794785`: @Composable RowScope.() -> Unit = { Text("Close") }
}
