/*
 * Holds fixed composable content blocks as vals on one object, so each lambda is built once and
 * the same instance is passed wherever it is used. The receiver type tells where each block fits:
 * RowScope for row content such as button labels, LazyItemScope for items in a lazy list, and no
 * receiver for the title slot. No state is shared between them. Only the proof-photo block reads
 * live state, which is the load state of the image painter.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BrokenImage
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope

/**
 * Composable lambdas used by the parent home screen, kept as shared singleton instances.
 */
internal object ComposableSingletonsParentHomeScreen {
  /**
   * The RowScope receiver lets this lambda go straight into any slot typed as row content, such as
   * a Material 3 button's content parameter.
   */
  internal val changeDueDateButtonLabel: @Composable RowScope.() -> Unit = {
      Text("Change due date")
    }

  /**
   * The colour is read from MaterialTheme during composition, so it follows whatever theme is
   * active.
   */
  internal val removeChoreButtonLabel: @Composable RowScope.() -> Unit = {
      Text("Remove", color = MaterialTheme.colorScheme.error)
    }

  internal val choreCloseButtonLabel: @Composable RowScope.() -> Unit = {
      Text("Close")
    }

  /**
   * Same text and colour as removeChoreButtonLabel, but it is a separate instance.
   */
  internal val removeConfirmButtonLabel: @Composable RowScope.() -> Unit = {
      Text("Remove", color = MaterialTheme.colorScheme.error)
    }

  internal val removeCancelButtonLabel: @Composable RowScope.() -> Unit = {
      Text("Cancel")
    }

  /**
   * Has no receiver, so it fits a slot typed as a plain composable lambda.
   */
  internal val dashboardTitle: @Composable () -> Unit = {
      Text(text = "Dashboard", style = MaterialTheme.typography.titleLarge)
    }

  internal val signOutButtonLabel: @Composable RowScope.() -> Unit = {
      Text("Sign out", color = MaterialTheme.colorScheme.onSurface)
    }

  /**
   * The LazyItemScope receiver matches the content type of a lazy list item, so this can be passed
   * to item() as it is.
   */
  internal val myChoresHeaderItem: @Composable LazyItemScope.() -> Unit = {
      SectionHeader("My chores")
    }

  internal val noApprovalsItem: @Composable LazyItemScope.() -> Unit = {
      MutedLine("Nothing waiting for approval.")
    }

  internal val draftButtonLabel: @Composable RowScope.() -> Unit = {
      Text("Draft")
    }

  internal val noActiveChoresItem: @Composable LazyItemScope.() -> Unit = {
      MutedLine("No chores assigned right now.")
    }

  internal val activeChoresHintItem: @Composable LazyItemScope.() -> Unit = {
      MutedLine("Tap a chore to change its due date or remove it.")
    }

  /**
   * Leaves 16 dp of empty space as a list item.
   */
  internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
      Spacer(Modifier.height(16.dp))
    }

  internal val approveChoreButtonLabel: @Composable RowScope.() -> Unit = {
      Text(text = "Approve")
    }

  internal val rejectChoreButtonLabel: @Composable RowScope.() -> Unit = {
      Text("Reject")
    }

  /**
   * Same text as approveChoreButtonLabel, kept as its own val.
   */
  internal val approveRedemptionButtonLabel: @Composable RowScope.() -> Unit = {
      Text("Approve")
    }

  internal val rejectRedemptionButtonLabel: @Composable RowScope.() -> Unit = {
      Text("Reject")
    }

  /**
   * Collecting the painter state as Compose state makes this block recompose as the load moves on.
   * States other than Loading and Error, such as Success, fall to the else branch and draw the
   * loaded image.
   */
  internal val proofPhotoContent: @Composable SubcomposeAsyncImageScope.() -> Unit = {
      val state by painter.state.collectAsState()
      when (state) {
        is AsyncImagePainter.State.Loading -> {
          Box(Modifier.size(80.dp), contentAlignment = Alignment.Center) {
            // A 24 dp spinner centred in the 80 dp box.
            CircularProgressIndicator(Modifier.size(24.dp))
          }
        }
        is AsyncImagePainter.State.Error -> {
          // Reuses the 80 dp box, so the error slot takes the same space as the loading slot.
          Box(Modifier.size(80.dp), contentAlignment = Alignment.Center) {
            Icon(
              imageVector = Icons.Outlined.BrokenImage,
              contentDescription = "Photo unavailable",
              tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
          }
        }
        else -> SubcomposeAsyncImageContent()
      }
    }

  /**
   * The RowScope receiver lets this go into a button's content slot like the other labels.
   */
  internal val myChoreDoneButtonLabel: @Composable RowScope.() -> Unit = {
      Text("Done")
    }
}
