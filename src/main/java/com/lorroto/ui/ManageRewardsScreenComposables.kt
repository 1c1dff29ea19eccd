package com.lorroto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RewardsTitle() { Text("Rewards", style = MaterialTheme.typography.titleLarge) }
/**
 * The scope argument is never read; it only limits calls to code that holds a RowScope, such as a
 * Button's content lambda.
 */
@Composable private fun SignOutLabel(scope: RowScope) { Text("Sign out") }
@Composable private fun NewRewardIcon() { Icon(Icons.Outlined.Add, "New reward") }
/**
 * Taking LazyItemScope means this can only be called from inside a lazy list item.
 */
@Composable private fun TapToChangeText(scope: LazyItemScope) {
    Text("Tap a reward to change or delete it. Requests to redeem show up on Home.",
        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
@Composable private fun KidsWontSeeText() {
    Text("Kids won't see it any more. Its past and pending requests are removed too.")
}
/**
 * The error color marks deletion as the destructive choice beside Cancel.
 */
@Composable private fun DeleteLabel(scope: RowScope) { Text("Delete", color = MaterialTheme.colorScheme.error) }
@Composable private fun CancelLabel(scope: RowScope) { Text("Cancel") }
@Composable private fun RewardLabel() { Text("Reward") }
@Composable private fun MovieNightLabel() { Text("Movie night") }
@Composable private fun CostLabel() { Text("Cost (points)") }
@Composable private fun DetailsLabel() { Text("Details (optional)") }
@Composable private fun DeleteRewardLabel(scope: RowScope) { Text("Delete reward", color = MaterialTheme.colorScheme.error) }
@Composable private fun EditorCancelLabel(scope: RowScope) { Text("Cancel") }
