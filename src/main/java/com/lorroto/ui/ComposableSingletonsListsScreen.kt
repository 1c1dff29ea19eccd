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
   * Each value here captures no state, so one shared instance serves every recomposition instead
   * of a new lambda each time.
   */
  internal val `lambda$_1782479664`: @Composable () -> Unit = @Composable { ->
    val title = "Lists"
    Text(title, style = MaterialTheme.typography.titleLarge)
  }

  internal val `lambda$1810145187`: @Composable RowScope.() -> Unit = @Composable { ->
    Text(text = "New list")
  }

  internal val `lambda$845751454`: @Composable RowScope.() -> Unit = @Composable { ->
    Text(text = "Sign out")
  }

  internal val `lambda$_913791763`: @Composable () -> Unit = @Composable { ->
    Text("Everything on this list goes too.")
  }

  /**
   * The theme's error colour marks this label as destructive; a second Delete label further down
   * repeats the same styling, so change both together.
   */
  internal val `lambda$253155941`: @Composable RowScope.() -> Unit = @Composable { ->
    Text(text = "Delete", color = MaterialTheme.colorScheme.error)
  }

  internal val `lambda$751712743`: @Composable RowScope.() -> Unit = @Composable { ->
    Text(text = "Cancel")
  }

  internal val `lambda$455177821`: @Composable RowScope.() -> Unit = @Composable { ->
    Text(text = "Rename")
  }

  internal val `lambda$767766278`: @Composable RowScope.() -> Unit = @Composable { ->
    Text(text = "Delete", color = MaterialTheme.colorScheme.error)
  }

  internal val `lambda$1513636950`: @Composable RowScope.() -> Unit = @Composable { ->
    Text(text = "Add")
  }

  internal val `lambda$1236729341`: @Composable LazyItemScope.() -> Unit = @Composable { ->
    val text = "Nothing on this list."
    val modifier = Modifier.padding(vertical = 8.dp)
    // onSurfaceVariant gives the empty-list message a muted tone, setting it apart from real
    // entries.
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    Text(text, modifier = modifier, color = color)
  }

  internal val `lambda$2079397659`: @Composable RowScope.() -> Unit = @Composable { ->
    Text(text = "Clear ticked")
  }

  internal val `lambda$_1331683815`: @Composable LazyItemScope.() -> Unit = @Composable { ->
    val modifier = Modifier.height(24.dp)
    Spacer(modifier)
  }

  internal val `lambda$_23483230`: @Composable RowScope.() -> Unit = @Composable { ->
    Text(text = "Cancel")
  }
}
