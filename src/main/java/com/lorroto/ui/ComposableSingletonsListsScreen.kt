/*
 * Supplies fixed lists-screen UI pieces as composable lambdas, each created once when the object
 * initializes and then reused. The receiver type decides where each fits: RowScope lambdas go in
 * slots that take row content, LazyItemScope lambdas are lazy list items, and plain ones fill
 * no-receiver slots.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holder for the stateless composable lambdas of the lists screen, kept as singletons.
 */
internal object ComposableSingletonsListsScreen {
  /**
   * The style is read from MaterialTheme each time this composes, so theme changes still apply to
   * the shared lambda.
   */
  internal val listsTitle: @Composable () -> Unit = {
    Text("Lists", style = MaterialTheme.typography.titleLarge)
  }

  internal val newListButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "New list")
  }

  internal val signOutButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Sign out")
  }

  internal val deleteListText: @Composable () -> Unit = {
    Text("Everything on this list goes too.")
  }

  /**
   * Uses the theme's error colour, the same as deleteListButtonLabel, so both delete actions look
   * alike.
   */
  internal val deleteListConfirmButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Delete", color = MaterialTheme.colorScheme.error)
  }

  internal val deleteListCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }

  internal val renameListButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Rename")
  }

  internal val deleteListButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Delete", color = MaterialTheme.colorScheme.error)
  }

  internal val addItemButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Add")
  }

  /**
   * Needs LazyItemScope, so it can only be emitted as an item inside a lazy list.
   */
  internal val emptyListItem: @Composable LazyItemScope.() -> Unit = {
    Text(
      "Nothing on this list.",
      modifier = Modifier.padding(vertical = 8.dp),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  internal val clearTickedButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Clear ticked")
  }

  /**
   * Adds 24.dp of empty height as a lazy list item.
   */
  internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
  }

  internal val textDialogCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel")
  }
}
