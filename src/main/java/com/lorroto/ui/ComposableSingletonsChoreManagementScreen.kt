/*
 * Holds fixed text, icon and label lambdas for the chore management screen as vals of one object.
 * Each lambda is therefore built once, and the same instance is reused on every recomposition.
 * Lambdas with a RowScope receiver match the content slots of Material3 buttons. The others fit
 * plain slots such as titles, text field labels, chip labels and icons.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable lambdas used by the chore management screen, kept as shared singleton instances.
 */
public object ComposableSingletonsChoreManagementScreen {
  /**
   * The typography is read from MaterialTheme each time the lambda runs, so the title follows
   * whatever theme surrounds the place it is invoked.
   */
  internal val choresTitle: @Composable () -> Unit = {
    Text("Chores", style = MaterialTheme.typography.titleLarge)
  }

  /**
   * The RowScope receiver matches the content parameter of Material3 buttons, whose children are
   * laid out in a Row.
   */
  internal val signOutButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Sign out")
  }

  /**
   * The content description is what accessibility services announce for this otherwise text-free
   * icon.
   */
  internal val newChoreIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Add, contentDescription = "New chore")
  }

  internal val deleteChoreTitle: @Composable () -> Unit = {
    Text("Delete chore?")
  }

  /**
   * The text is the same as deleteButtonLabel, but it is a separate instance, so either label can
   * change without affecting the other.
   */
  internal val deleteConfirmButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Delete")
  }

  internal val deleteCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val assignButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Assign")
  }

  internal val editButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Edit")
  }

  internal val deleteButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Delete")
  }

  internal val whoCanPickButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Who can pick this chore")
  }

  internal val titleFieldLabel: @Composable () -> Unit = {
    Text("Title")
  }

  internal val pointsFieldLabel: @Composable () -> Unit = {
    Text("Points")
  }

  internal val descriptionFieldLabel: @Composable () -> Unit = {
    Text("Description (optional)")
  }

  internal val checklistFieldLabel: @Composable () -> Unit = {
    Text("Checklist (one step per line)")
  }

  internal val checklistSupportingText: @Composable () -> Unit = {
    Text("Every step must be ticked before it can be marked done")
  }

  internal val choreFormCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val todayChipLabel: @Composable () -> Unit = {
    Text("Today")
  }

  internal val tomorrowChipLabel: @Composable () -> Unit = {
    Text("Tomorrow")
  }

  /**
   * This body emits nothing, so any slot given this lambda takes up a slot but draws no UI.
   */
  internal val assignNoConfirmButton: @Composable () -> Unit = {
  }

  internal val assignCloseButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Close")
  }

  internal val datePickerOkButtonLabel: @Composable RowScope.() -> Unit = {
    Text("OK")
  }

  internal val datePickerCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val eligibilitySaveButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Save")
  }

  internal val eligibilityCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }
}
