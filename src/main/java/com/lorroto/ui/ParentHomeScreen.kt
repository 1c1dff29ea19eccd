/*
 * Builds the parent's dashboard from ParentHomeViewModel: chores and reward requests waiting for
 * approval, the parent's own chores, and each child's active chores, plus buttons that open the
 * draft and auctions games. View-model state flows into one LazyColumn, and taps go back as
 * view-model calls. A set of ids whose action is running switches the matching cards to a spinner.
 * Local state picks which dialog is shown, and a tapped child chore passes from the choice dialog
 * to the due-date or remove dialog. The screen reloads on each resume and after either game
 * closes.
 */
package com.lorroto.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil3.ImageLoader
import coil3.compose.SubcomposeAsyncImage
import com.lorroto.data.model.ChoreAssignmentDto
import com.lorroto.data.model.RedemptionRequestDto
import com.lorroto.ui.games.AuctionsDialog
import com.lorroto.ui.games.AuctionsViewModel
import com.lorroto.ui.games.DraftDialog
import com.lorroto.ui.games.DraftViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The parent's dashboard. [onLogout] is called when the parent signs out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParentHomeScreen(onLogout: () -> Unit) {
    // Every flow below is collected here, so any change in the view model recomposes the screen.
    val vm = koinViewModel<ParentHomeViewModel>()
    val lifecycleOwner = LocalLifecycleOwner.current
    val approvals by vm.choreApprovals.collectAsState()
    val redemptions by vm.redemptions.collectAsState()
    val active by vm.active.collectAsState()
    val board by vm.board.collectAsState()
    val myId by vm.myId.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    // Kept as a State rather than delegated, so it can be handed to the item content objects,
    // which read the set of running ids when they draw.
    val inProgress = vm.actionInProgressIds.collectAsState()
    // Injected once and passed to each approval card to load proof photos.
    val imageLoader = koinInject<ImageLoader>()
    val snackbarHostState = remember { SnackbarHostState() }
    // The game view models are obtained here so the buttons can reset or load them before the
    // dialogs open.
    val draftVm = koinViewModel<DraftViewModel>()
    val auctionsVm = koinViewModel<AuctionsViewModel>()
    val auctions by auctionsVm.state.collectAsState()
    var showDraft by remember { mutableStateOf(false) }
    var showAuctions by remember { mutableStateOf(false) }
    // A child's chore that was tapped, the one whose due date is being changed, and the one whose
    // removal waits for confirmation.
    var tapped by remember { mutableStateOf<ChoreAssignmentDto?>(null) }
    var changingDue by remember { mutableStateOf<ChoreAssignmentDto?>(null) }
    var removing by remember { mutableStateOf<ChoreAssignmentDto?>(null) }
    // The parent's own assignments are "My chores"; the rest are the children's.
    val myChores = active.filter { it.child_id == myId }
    val childGroups = groupActiveByChild(active.filter { it.child_id != myId })

    // Refresh on every resume.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) vm.load()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops load calls once the screen has left.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    LaunchedEffect(Unit) {
        // Runs once for the screen's lifetime; the collector shows messages in the snackbar host
        // or calls onLogout.
        vm.events.collect(ParentHomeEventCollector(snackbarHostState, onLogout))
    }

    if (showDraft) {
        // The dialog reports whether anything was assigned. It always closes, but the dashboard
        // reloads only when something was.
        DraftDialog(draftVm) { assigned ->
            showDraft = false
            if (assigned) vm.load()
        }
    }
    if (showAuctions) {
        // board may still be null, and then the dialog gets an empty chore list. Closing always
        // reloads the dashboard.
        AuctionsDialog(
            state = auctions,
            chores = board?.draft_chores.orEmpty(),
            vm = auctionsVm,
            onClose = { showAuctions = false; vm.load() },
        )
    }
    // Either button moves the chore into changingDue or removing and clears tapped, so one dialog
    // replaces the other instead of stacking.
    tapped?.let { chore ->
        AlertDialog(
            onDismissRequest = { tapped = null },
            title = { Text(chore.chore_title) },
            text = { Text("${chore.child_name} · ${chore.points} pts") },
            confirmButton = {
                Row {
                    TextButton(
                        onClick = { changingDue = chore; tapped = null },
                        content = ComposableSingletonsParentHomeScreen.changeDueDateButtonLabel,
                    )
                    TextButton(
                        onClick = { removing = chore; tapped = null },
                        content = ComposableSingletonsParentHomeScreen.removeChoreButtonLabel,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { tapped = null }, content = ComposableSingletonsParentHomeScreen.choreCloseButtonLabel)
            },
        )
    }
    // The dialog starts from the chore's current due date; saving sends the new date with the
    // assignment id and closes.
    changingDue?.let { chore ->
        DueDateDialog(
            initial = chore.due_date,
            onDismiss = { changingDue = null },
            onSave = { date ->
                vm.setDueDate(chore.id, date)
                changingDue = null
            },
        )
    }
    // The chore title and child name are passed to removeAssignment along with the id.
    removing?.let { chore ->
        AlertDialog(
            onDismissRequest = { removing = null },
            title = { Text(chore.chore_title) },
            text = { Text("Remove this chore from ${chore.child_name}?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        vm.removeAssignment(chore.id, chore.chore_title, chore.child_name)
                        removing = null
                    },
                    content = ComposableSingletonsParentHomeScreen.removeConfirmButtonLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { removing = null }, content = ComposableSingletonsParentHomeScreen.removeCancelButtonLabel)
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsParentHomeScreen.dashboardTitle,
                actions = {
                    TextButton(onClick = onLogout, content = ComposableSingletonsParentHomeScreen.signOutButtonLabel)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The spinner shows only while loading with all three lists empty; otherwise the list
            // stays up during reloads.
            if (isLoading && approvals.isEmpty() && redemptions.isEmpty() && active.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    // Draft state is reset and auctions are loaded before their dialogs are shown,
                    // so each opening starts from fresh data.
                    item(key = "games") {
                        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedButton(
                                onClick = { draftVm.reset(); showDraft = true },
                                content = ComposableSingletonsParentHomeScreen.draftButtonLabel,
                            )
                            OutlinedButton(onClick = { auctionsVm.load(); showAuctions = true }) { Text("Auctions") }
                        }
                    }
                    item(key = "approvals-header") { SectionHeader("Waiting for approval") }
                    // Chore approvals and reward requests share one section, so the empty line
                    // shows only when both are empty.
                    if (approvals.isEmpty() && redemptions.isEmpty()) {
                        item(key = "approvals-empty", content = ComposableSingletonsParentHomeScreen.noApprovalsItem)
                    }
                    val approvalContent = ApprovalItemContent(approvals, imageLoader, vm, inProgress)
                    // Keys carry a section prefix because one LazyColumn holds several sections.
                    // An approval and a redemption that both have id 5 become approval-5 and
                    // redemption-5, so they do not clash.
                    items(
                        count = approvals.size,
                        key = ApprovalItemKeyAt({ "approval-${it.id}" }, approvals),
                        contentType = ApprovalItemContentTypeAt(ApprovalNullContentType, approvals),
                    ) { index -> approvalContent(this, index) }
                    // Redemptions follow the chore approvals under the same header.
                    val redemptionContent = RedemptionItemContent(redemptions, vm, inProgress)
                    items(
                        count = redemptions.size,
                        key = RedemptionItemKeyAt({ "redemption-${it.id}" }, redemptions),
                        contentType = RedemptionItemContentTypeAt(RedemptionNullContentType, redemptions),
                    ) { index -> redemptionContent(this, index) }
                    // The parent's own section, header included, appears only when there is at
                    // least one such chore.
                    if (myChores.isNotEmpty()) {
                        item(key = "mine-header", content = ComposableSingletonsParentHomeScreen.myChoresHeaderItem)
                        // Each card checks the shared in-progress set to turn its controls off
                        // while an action on that chore runs.
                        items(myChores, key = { "mine-${it.id}" }) { chore ->
                            MyChoreCard(
                                chore = chore,
                                inProgress = chore.id in inProgress.value,
                                onTickStep = { idx, checked -> vm.tickMyStep(chore.id, idx, checked) },
                                onDone = { vm.finishMyChore(chore.id, chore.chore_title) },
                            )
                            Spacer(Modifier.height(8.dp))
                        }
                    }
                    item(key = "active-header") { SectionHeader("Children's chores") }
                    // Exactly one of these two lines shows: the empty message when there are no
                    // child groups, the tap hint otherwise.
                    if (childGroups.isEmpty()) {
                        item(key = "active-empty", content = ComposableSingletonsParentHomeScreen.noActiveChoresItem)
                    } else {
                        item(key = "active-hint", content = ComposableSingletonsParentHomeScreen.activeChoresHintItem)
                    }
                    // One item per child group, keyed by the child's name from the grouping.
                    childGroups.forEach { (name, chores) ->
                        item(key = "child-$name") {
                            // Tapping a chore stores it in tapped, which opens the choice dialog
                            // above.
                            ChildChoresCard(name, chores, inProgress.value, onTap = { tapped = it })
                            Spacer(Modifier.height(8.dp))
                        }
                    }
                    // Always the last entry.
                    item(key = "bottom-space", content = ComposableSingletonsParentHomeScreen.bottomSpacerItem)
                }
            }
        }
    }
}

/** A chore waiting for approval, with its proof photo when there is one. */
@Composable
internal fun ApprovalCard(
    assignment: ChoreAssignmentDto,
    imageLoader: ImageLoader,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    isActionInProgress: Boolean,
) {
    // The card receives its actions as plain callbacks plus a flag; the caller decides what
    // approving and rejecting do.
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(12.dp)) {
            Text(assignment.chore_title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Text(
                "${assignment.child_name} · ${assignment.points} pts",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The photo block and its spacer appear only when a proof URL exists, and the image
            // height is capped at 240dp.
            assignment.proof_url?.let { url ->
                Spacer(Modifier.height(8.dp))
                SubcomposeAsyncImage(
                    model = url,
                    contentDescription = "Proof photo",
                    imageLoader = imageLoader,
                    modifier = Modifier.heightIn(max = 240.dp),
                    content = ComposableSingletonsParentHomeScreen.proofPhotoContent,
                )
            }
            Spacer(Modifier.height(8.dp))
            // The same approve-and-reject row the redemption card uses, with labels specific to
            // chores.
            ApproveRejectRow(
                isActionInProgress,
                onApprove,
                onReject,
                ComposableSingletonsParentHomeScreen.approveChoreButtonLabel,
                ComposableSingletonsParentHomeScreen.rejectChoreButtonLabel,
            )
        }
    }
}

/** A child's request for a reward. */
@Composable
internal fun RedemptionCard(
    redemption: RedemptionRequestDto,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    isActionInProgress: Boolean,
) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(12.dp)) {
            Text(redemption.reward_title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Text(
                "${redemption.child_name} · ${redemption.cost} pts",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
            // Only the labels differ from the chore card; the running flag still swaps both
            // buttons for a spinner.
            ApproveRejectRow(
                isActionInProgress,
                onApprove,
                onReject,
                ComposableSingletonsParentHomeScreen.approveRedemptionButtonLabel,
                ComposableSingletonsParentHomeScreen.rejectRedemptionButtonLabel,
            )
        }
    }
}

/**
 * Labels arrive as RowScope content because Button and OutlinedButton take their content in a
 * RowScope. Approve is the filled button and reject the outlined one.
 */
@Composable
private fun ApproveRejectRow(
    isActionInProgress: Boolean,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    approveLabel: @Composable RowScope.() -> Unit,
    rejectLabel: @Composable RowScope.() -> Unit,
) {
    // The spinner replaces both buttons while an action runs.
    if (isActionInProgress) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp))
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onApprove, content = approveLabel)
            OutlinedButton(onClick = onReject, content = rejectLabel)
        }
    }
}

/** One of the parent's own chores: its steps are ticked, then Done finishes it. */
@Composable
private fun MyChoreCard(
    chore: ChoreAssignmentDto,
    inProgress: Boolean,
    onTickStep: (Int, Boolean) -> Unit,
    onDone: () -> Unit,
) {
    // Steps are ticked one at a time, and Done is offered once the chore's checklist counts as
    // complete.
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(12.dp)) {
            Text(chore.chore_title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            DueBadge(chore, Modifier.padding(vertical = 2.dp))
            Text("${chore.points} pts", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            // A null checklist gives no rows. Each checkbox reports the step's index and the new
            // checked value, and all of them are disabled while an action on this chore runs.
            chore.checklist.orEmpty().forEachIndexed { idx, step ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = step.done, onCheckedChange = { checked -> onTickStep(idx, checked) }, enabled = !inProgress)
                    Text(
                        step.text,
                        color = if (step.done) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                        textDecoration = if (step.done) TextDecoration.LineThrough else null,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            // While an action runs, the Done button is replaced by a spinner; otherwise it is
            // enabled only when checklistComplete is true.
            if (inProgress) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp))
            } else {
                Button(
                    onClick = onDone,
                    enabled = chore.checklistComplete,
                    content = ComposableSingletonsParentHomeScreen.myChoreDoneButtonLabel,
                )
            }
        }
    }
}

/** One child's active chores; tapping one offers a new due date or removal. */
@Composable
private fun ChildChoresCard(
    name: String,
    chores: List<ChoreAssignmentDto>,
    inProgress: Set<Int>,
    onTap: (ChoreAssignmentDto) -> Unit,
) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(12.dp)) {
            Text(name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            chores.forEach { chore ->
                Row(
                    Modifier.fillMaxWidth().clickable(enabled = chore.id !in inProgress) { onTap(chore) }.padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(chore.chore_title, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    // The badge sits between the title, which takes the spare width, and the
                    // points.
                    DueBadge(chore)
                    Text("${chore.points} pts", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Section heading, with 16dp of space above and 8dp below to separate the list sections.
 */
@Composable
internal fun SectionHeader(text: String) {
    Text(text, modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
}

/**
 * A muted line of body text with 8dp of space below it.
 */
@Composable
internal fun MutedLine(text: String) {
    Text(text, modifier = Modifier.padding(bottom = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
}
