/*
 * Lets a parent maintain the family's rewards. ManageRewardsViewModel supplies the list, the
 * loading and saving flags and one-shot events, and the screen reloads on each resume. Tapping a
 * card or the add button opens a single editor dialog, whose save goes through the view model.
 * Delete goes from the editor to a separate confirmation dialog. Three pieces of local state
 * decide which dialog is open, and the small private composables hold the fixed texts for the bar,
 * the list and the dialogs.
 */
package com.lorroto.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lorroto.data.model.RewardDto
import org.koin.compose.viewmodel.koinViewModel

/**
 * Title shown in the top bar.
 */
@Composable private fun RewardsTitle() { Text("Rewards", style = MaterialTheme.typography.titleLarge) }
/**
 * The scope argument is never read; it only limits calls to code that holds a RowScope, such as a
 * Button's content lambda.
 */
@Composable private fun SignOutLabel(scope: RowScope) { Text("Sign out") }
/**
 * Icon for the add button; its description is the text a screen reader announces.
 */
@Composable private fun NewRewardIcon() { Icon(Icons.Outlined.Add, "New reward") }
/**
 * Taking LazyItemScope means this can only be called from inside a lazy list item.
 */
@Composable private fun TapToChangeText(scope: LazyItemScope) {
    Text("Tap a reward to change or delete it. Requests to redeem show up on Home.",
        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
/**
 * Body text of the delete confirmation.
 */
@Composable private fun KidsWontSeeText() {
    Text("Kids won't see it any more. Its past and pending requests are removed too.")
}
/**
 * The error color marks deletion as the destructive choice beside Cancel.
 */
@Composable private fun DeleteLabel(scope: RowScope) { Text("Delete", color = MaterialTheme.colorScheme.error) }
/**
 * Dismiss label of the delete confirmation.
 */
@Composable private fun CancelLabel(scope: RowScope) { Text("Cancel") }
/**
 * Label and placeholder for the editor's title field, followed by the labels for the cost and
 * description fields.
 */
@Composable private fun RewardLabel() { Text("Reward") }
@Composable private fun MovieNightLabel() { Text("Movie night") }
@Composable private fun CostLabel() { Text("Cost (points)") }
@Composable private fun DetailsLabel() { Text("Details (optional)") }
@Composable private fun DeleteRewardLabel(scope: RowScope) { Text("Delete reward", color = MaterialTheme.colorScheme.error) }
/**
 * Cancel label used by the editor dialog, kept separate from the one in the delete confirmation.
 */
@Composable private fun EditorCancelLabel(scope: RowScope) { Text("Cancel") }

/**
 * The parent's rewards: tap one to change or delete it, or add a new one. [onLogout] is called
 * when the parent signs out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManageRewardsScreen(onLogout: () -> Unit) {
    val model = koinViewModel<ManageRewardsViewModel>()
    val lifecycleOwner = LocalLifecycleOwner.current
    val rewards by model.rewards.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    // True while a save is running; it disables the editor's confirm button.
    val saving by model.saving.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept as a MutableState object rather than a delegated var, so the same state can be handed
    // to RewardItemContent below as well as read here. Null means no reward is being edited.
    val editing = remember { mutableStateOf<RewardDto?>(null) }
    var creating by remember { mutableStateOf(false) }
    // Set from the editor's delete button; a non-null value shows the delete confirmation.
    var deleting by remember { mutableStateOf<RewardDto?>(null) }

    // Refresh on every resume; adding the observer while resumed also performs the first load.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) model.load()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Without this removal the observer would stay on the owner's lifecycle after the screen
        // leaves and keep calling load.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Runs once for as long as the screen is composed; the collector turns events into snackbars
    // or a call to onLogout.
    LaunchedEffect(Unit) { model.events.collect(ManageRewardsEventCollector(snackbarHostState, onLogout)) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { RewardsTitle() },
                actions = { TextButton(onClick = onLogout) { SignOutLabel(this) } },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { creating = true }) { NewRewardIcon() }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The spinner shows only on a first load with nothing to show; reloads keep the list
            // visible.
            if (isLoading && rewards.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    contentPadding = PaddingValues(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The hint is always the first row, so an empty reward list still shows it.
                    item(key = "hint") { TapToChangeText(this) }
                    // Built on each composition from the current rewards and the editing state;
                    // the item lambda below reads rewards from it by index.
                    val itemContent = RewardItemContent(rewards, editing)
                    items(
                        count = rewards.size,
                        key = RewardItemKeyAt({ it.id }, rewards),
                        contentType = RewardItemContentTypeAt(NullContentType, rewards),
                    ) { index -> itemContent(this, index) }
                }
            }
        }
    }

    // One editor serves both cases: reward is editing.value, so null means a new reward.
    if (creating || editing.value != null) {
        RewardEditorDialog(
            reward = editing.value,
            saving = saving,
            onDismiss = { creating = false; editing.value = null },
            onSave = { title, description, cost ->
                model.save(editing.value, title, description, cost) { creating = false; editing.value = null }
            },
            onDelete = { deleting = editing.value; editing.value = null },
        )
    }

    // Confirming calls delete and closes at once, without waiting for the result.
    deleting?.let { reward ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = { Text("Delete \"${reward.title}\"?") },
            text = { KidsWontSeeText() },
            confirmButton = {
                TextButton(onClick = { model.delete(reward); deleting = null }) { DeleteLabel(this) }
            },
            dismissButton = { TextButton(onClick = { deleting = null }) { CancelLabel(this) } },
        )
    }
}

/** One reward in the list; a tap opens it in the editor. */
@Composable
internal fun ManagedRewardCard(reward: RewardDto, onClick: () -> Unit) {
    // The whole card is the tap target.
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(reward.title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Text("${reward.cost} pts", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
            }
            // A description that is null, empty or only spaces produces no line.
            reward.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Creates (null [reward]) or changes a reward; an existing one can also be deleted from here. */
@Composable
private fun RewardEditorDialog(
    reward: RewardDto?,
    saving: Boolean,
    onDismiss: () -> Unit,
    onSave: (title: String, description: String, cost: Int) -> Unit,
    onDelete: () -> Unit,
) {
    // The fields start from the reward's values or empty. These remembers are unkeyed, which works
    // because the dialog leaves composition whenever it closes.
    var title by remember { mutableStateOf(reward?.title ?: "") }
    var cost by remember { mutableStateOf(reward?.cost?.toString() ?: "") }
    var description by remember { mutableStateOf(reward?.description ?: "") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (reward == null) "New reward" else "Edit reward") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    title, { title = it }, label = { RewardLabel() }, placeholder = { MovieNightLabel() },
                    singleLine = true,
                )
                // Cost is kept as text. On confirm, toIntOrNull turns 12 into 12, while an empty
                // field, 1.5, abc, or a number past Int range such as 9999999999 all become 0.
                OutlinedTextField(
                    cost, { cost = it }, label = { CostLabel() }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                // Not single-line, so a longer description can wrap.
                OutlinedTextField(description, { description = it }, label = { DetailsLabel() })
                // Only an existing reward can be deleted from the editor.
                if (reward != null) {
                    TextButton(onClick = onDelete) { DeleteRewardLabel(this) }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(title, description, cost.toIntOrNull() ?: 0) }, enabled = !saving) {
                // Add for a new reward, Save for an existing one.
                Text(if (reward == null) "Add" else "Save")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { EditorCancelLabel(this) } },
    )
}
