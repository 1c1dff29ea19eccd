package com.lorroto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Hyphenated backtick names break the property naming inspection, so that warning is turned off
 * for this object.
 */
@Suppress("ObjectPropertyName")
public object ComposableSingletons {
  /**
   * Each value holds no captured state, so one shared instance is reused on every call; passing
   * the same reference lets Compose skip recomposing that slot.
   */
  internal val `lambda-1`: @Composable () -> Unit = {
    Text("Chores", style = MaterialTheme.typography.titleLarge)
  }

  /**
   * The RowScope receiver means this can only fill a slot that supplies RowScope, such as a
   * button's content.
   */
  internal val `lambda-2`: @Composable RowScope.() -> Unit = {
    Text("Sign out")
  }

  internal val `lambda-4`: @Composable () -> Unit = {
    Icon(Icons.Outlined.Add, contentDescription = "New chore")
  }

  internal val `lambda-5`: @Composable () -> Unit = {
    Text("Delete chore?")
  }

  internal val `lambda-6`: @Composable RowScope.() -> Unit = {
    Text("Delete")
  }

  internal val `lambda-7`: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val `lambda-8`: @Composable RowScope.() -> Unit = {
    Text("Assign")
  }

  internal val `lambda-9`: @Composable RowScope.() -> Unit = {
    Text("Edit")
  }

  internal val `lambda-10`: @Composable RowScope.() -> Unit = {
    Text("Delete")
  }

  internal val `lambda-11`: @Composable RowScope.() -> Unit = {
    Text("Who can pick this chore")
  }

  internal val `lambda-12`: @Composable () -> Unit = {
    Text("Title")
  }

  internal val `lambda-13`: @Composable () -> Unit = {
    Text("Points")
  }

  internal val `lambda-14`: @Composable () -> Unit = {
    Text("Description (optional)")
  }

  internal val `lambda-15`: @Composable () -> Unit = {
    Text("Checklist (one step per line)")
  }

  internal val `lambda-16`: @Composable () -> Unit = {
    Text("Every step must be ticked before it can be marked done")
  }

  internal val `lambda-17`: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val `lambda-18`: @Composable () -> Unit = {
    Text("Today")
  }

  internal val `lambda-19`: @Composable () -> Unit = {
    Text("Tomorrow")
  }

  /**
   * This body emits nothing, so its slot renders empty.
   */
  internal val `lambda-20`: @Composable () -> Unit = {
  }

  internal val `lambda-21`: @Composable RowScope.() -> Unit = {
    Text("Close")
  }

  internal val `lambda-22`: @Composable RowScope.() -> Unit = {
    Text("OK")
  }

  internal val `lambda-23`: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val `lambda-24`: @Composable RowScope.() -> Unit = {
    Text("Save")
  }

  internal val `lambda-25`: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }
}
