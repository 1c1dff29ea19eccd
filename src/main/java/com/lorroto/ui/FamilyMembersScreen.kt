/*
 * Builds the Family tab from two Koin view models: FamilyViewModel supplies the members, family
 * name and busy flags, and FamilySetupViewModel supplies the setup sections and the join-link
 * dialog. Both are reloaded on every lifecycle resume, and each one's event stream is collected
 * for as long as the screen is composed into one shared snackbar host, with onLogout passed along.
 * Local remembered flags decide which dialog is open. Member cards set pointsFor or renamingMember
 * through MemberItemContent, and each dialog clears its own flag right after calling the matching
 * view model action.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lorroto.data.model.UserDto
import org.koin.compose.viewmodel.koinViewModel

/**
 * The Family tab: members, invites, renames, points, the leaderboard, leaving or deleting the
 * family, and the family setup sections. [onLogout] is called when the user signs out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FamilyMembersScreen(onLogout: () -> Unit) {
    // Both view models come from Koin, and setupVm is also handed to FamilySetupSections and
    // SetupLinkDialog, so all three read the same setup state.
    val vm = koinViewModel<FamilyViewModel>()
    val setupVm = koinViewModel<FamilySetupViewModel>()
    val lifecycleOwner = LocalLifecycleOwner.current
    val members by vm.members.collectAsState()
    val familyName by vm.familyName.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val inviteInProgress by vm.inviteInProgress.collectAsState()
    val deleteInProgress by vm.deleteInProgress.collectAsState()
    // Remembered, so both event collectors and the Scaffold's host share one instance across
    // recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    // These are plain MutableState holders rather than delegated vars, so they can be passed into
    // MemberItemContent, which can then open the points or rename dialog for one member.
    val pointsFor = remember { mutableStateOf<UserDto?>(null) }
    val renamingMember = remember { mutableStateOf<UserDto?>(null) }
    // Rebuilt only when members or setupVm change. The two state holders are the same remembered
    // instances each time, so they are not needed as keys.
    val memberContent = remember(members, setupVm) { MemberItemContent(members, setupVm, pointsFor, renamingMember) }
    // Each flag shows one dialog below the Scaffold while true, and the dialog sets it back to
    // false on confirm, cancel or dismiss.
    var inviting by remember { mutableStateOf(false) }
    var renamingFamily by remember { mutableStateOf(false) }
    var leaving by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    var showLeaderboard by remember { mutableStateOf(false) }

    // Refresh on every resume; adding the observer while resumed also does the first load.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                vm.load()
                setupVm.load()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose, or when lifecycleOwner changes and the effect
        // restarts, stops resumes of an owner the screen no longer uses from triggering loads.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Keyed on Unit, so each collector starts once when the screen enters composition and is
    // cancelled when it leaves. The two streams get separate coroutines because collect suspends
    // until its flow ends, so a second collect in the same coroutine would wait on the first.
    LaunchedEffect(Unit) { vm.events.collect(FamilyEventCollector(snackbarHostState, onLogout)) }
    LaunchedEffect(Unit) { setupVm.events.collect(SetupEventCollector(snackbarHostState, onLogout, vm)) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsFamilyMembersScreen.familyTitle,
                actions = {
                    TextButton(onClick = { showLeaderboard = true }, content = ComposableSingletonsFamilyMembersScreen.leaderboardButtonLabel)
                    TextButton(onClick = onLogout, content = ComposableSingletonsFamilyMembersScreen.signOutButtonLabel)
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { inviting = true }, content = ComposableSingletonsFamilyMembersScreen.inviteIcon)
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The spinner shows only while loading with nothing to list yet. A reload with members
            // already present keeps the list on screen, and a finished load with no members still
            // shows the name, setup and leave rows.
            if (isLoading && members.isEmpty()) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            } else {
                LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    item(key = "family-name") {
                        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // orEmpty gives an empty title while familyName is null, and the
                            // weight keeps the Rename button at the end of the row.
                            Text(familyName.orEmpty(), Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                            TextButton(onClick = { renamingFamily = true }, content = ComposableSingletonsFamilyMembersScreen.renameFamilyButtonLabel)
                        }
                    }
                    // Members are keyed by id, so ids must be unique within the list.
                    items(members.size, key = { members[it].id }) { index -> memberContent(this, index) }
                    // Fixed keys let the lazy list keep each row's state, such as text typed in
                    // the setup fields, when members are added or removed above them.
                    item(key = "setup-title", content = ComposableSingletonsFamilyMembersScreen.familySetupTitle)
                    item(key = "setup") { FamilySetupSections(setupVm) }
                    item(key = "leave") {
                        Row(Modifier.padding(vertical = 24.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Both buttons are disabled while a family delete is running, so
                            // neither a leave nor a second delete can be started during it.
                            OutlinedButton(onClick = { leaving = true }, enabled = !deleteInProgress, content = ComposableSingletonsFamilyMembersScreen.leaveFamilyButtonLabel)
                            TextButton(onClick = { deleting = true }, enabled = !deleteInProgress, content = ComposableSingletonsFamilyMembersScreen.deleteFamilyButtonLabel)
                        }
                    }
                }
            }
        }
    }
    // Always composed, but it shows a dialog only while the setup view model holds a link.
    SetupLinkDialog(setupVm)
    // Setting pointsFor back to null on dismiss removes this dialog from composition.
    pointsFor.value?.let { member ->
        // A new balance reloads the members, so the card shows it.
        PointsDialog(
            title = "${member.username}'s points",
            childId = member.id,
            canAdjust = true,
            onDismiss = { pointsFor.value = null },
            onBalanceChanged = { vm.load() },
            onSignOut = onLogout,
        )
    }
    // remember(member) resets the field to the chosen member's current name whenever a different
    // member is picked. Save closes the dialog at once without waiting for the rename result.
    renamingMember.value?.let { member ->
        var name by remember(member) { mutableStateOf(member.username) }
        AlertDialog(
            onDismissRequest = { renamingMember.value = null },
            title = { Text("Rename ${member.username}") },
            text = {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = ComposableSingletonsFamilyMembersScreen.memberNameFieldLabel, singleLine = true)
            },
            confirmButton = {
                TextButton(
                    onClick = { vm.renameMember(member, name); renamingMember.value = null },
                    content = ComposableSingletonsFamilyMembersScreen.renameMemberSaveButtonLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { renamingMember.value = null }, content = ComposableSingletonsFamilyMembersScreen.renameMemberCancelButtonLabel)
            },
        )
    }
    // name is remembered only while the dialog is composed, so each opening starts from the
    // current family name, or an empty field when familyName is null.
    if (renamingFamily) {
        var name by remember { mutableStateOf(familyName.orEmpty()) }
        AlertDialog(
            onDismissRequest = { renamingFamily = false },
            title = ComposableSingletonsFamilyMembersScreen.renameFamilyTitle,
            text = {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = ComposableSingletonsFamilyMembersScreen.familyNameFieldLabel, singleLine = true)
            },
            confirmButton = {
                TextButton(onClick = { vm.rename(name); renamingFamily = false }, content = ComposableSingletonsFamilyMembersScreen.renameFamilySaveButtonLabel)
            },
            dismissButton = {
                TextButton(onClick = { renamingFamily = false }, content = ComposableSingletonsFamilyMembersScreen.renameFamilyCancelButtonLabel)
            },
        )
    }
    // inviting is cleared right after invite is called, so the dialog closes before the view model
    // answers; inProgress only disables the button while the dialog is still open.
    if (inviting) {
        InviteDialog(
            inProgress = inviteInProgress,
            // The view model checks the address ("Please enter a Gmail address").
            onInvite = { email, role -> vm.invite(email, role); inviting = false },
            onDismiss = { inviting = false },
        )
    }
    // The leaderboard dialog gets onLogout so it can sign the user out from inside it.
    if (showLeaderboard) {
        LeaderboardDialog(onDismiss = { showLeaderboard = false }, onSignOut = onLogout)
    }
    // leaveFamily takes no argument, and the dialog closes right after it is called.
    if (leaving) {
        AlertDialog(
            onDismissRequest = { leaving = false },
            title = ComposableSingletonsFamilyMembersScreen.leaveFamilyTitle,
            text = ComposableSingletonsFamilyMembersScreen.leaveFamilyText,
            confirmButton = {
                TextButton(onClick = { vm.leaveFamily(); leaving = false }, content = ComposableSingletonsFamilyMembersScreen.leaveConfirmButtonLabel)
            },
            dismissButton = {
                TextButton(onClick = { leaving = false }, content = ComposableSingletonsFamilyMembersScreen.leaveCancelButtonLabel)
            },
        )
    }
    // confirmText starts empty on each opening, because its remember leaves composition with the
    // dialog. The confirm button is not disabled, so whatever text was typed, even none, is passed
    // to deleteFamily.
    if (deleting) {
        var confirmText by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { deleting = false },
            title = ComposableSingletonsFamilyMembersScreen.deleteFamilyTitle,
            text = {
                // The view model compares what is typed with DELETE.
                OutlinedTextField(value = confirmText, onValueChange = { confirmText = it }, label = ComposableSingletonsFamilyMembersScreen.deleteConfirmFieldLabel, singleLine = true)
            },
            confirmButton = {
                TextButton(onClick = { vm.deleteFamily(confirmText); deleting = false }, content = ComposableSingletonsFamilyMembersScreen.deleteFamilyConfirmButtonLabel)
            },
            dismissButton = {
                TextButton(onClick = { deleting = false }, content = ComposableSingletonsFamilyMembersScreen.deleteCancelButtonLabel)
            },
        )
    }
}

/** One member: name, role and points, "Pending" until they join, and their actions. */
@Composable
internal fun MemberCard(member: UserDto, onPoints: () -> Unit, onRename: () -> Unit, onJoinLink: () -> Unit) {
    // The card holds no state. What it shows depends only on member, and every action goes out
    // through a callback.
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(member.username, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    // Any role other than "child" is shown as Parent. For example, role "child"
                    // with 40 points reads "Child · 40 pts".
                    Text(
                        if (member.role == "child") "Child · ${member.points} pts" else "Parent",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The email line appears only when google_email is non-null.
                    member.google_email?.let {
                        Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
                // The chip's onClick does nothing, so it acts only as a Pending label.
                if (member.pending) {
                    SuggestionChip(onClick = {}, label = ComposableSingletonsFamilyMembersScreen.pendingChipLabel)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onRename, content = ComposableSingletonsFamilyMembersScreen.renameMemberButtonLabel)
                // Points belong to children only.
                if (member.role == "child") {
                    TextButton(onClick = onPoints, content = ComposableSingletonsFamilyMembersScreen.pointsHistoryButtonLabel)
                }
                // A join link lets a member who hasn't joined yet sign in as this member.
                if (member.pending) {
                    TextButton(onClick = onJoinLink, content = ComposableSingletonsFamilyMembersScreen.joinLinkButtonLabel)
                }
            }
        }
    }
}

/**
 * The email and role start as empty and "child" each time the dialog enters composition, and the
 * two chips limit role to "child" or "parent". The email is passed to onInvite exactly as typed,
 * and Invite is disabled while inProgress is true.
 */
@Composable
private fun InviteDialog(inProgress: Boolean, onInvite: (String, String) -> Unit, onDismiss: () -> Unit) {
    var email by remember { mutableStateOf("") }
    var role by remember { mutableStateOf("child") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsFamilyMembersScreen.inviteTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = role == "child", onClick = { role = "child" }, label = ComposableSingletonsFamilyMembersScreen.childChipLabel)
                    FilterChip(selected = role == "parent", onClick = { role = "parent" }, label = ComposableSingletonsFamilyMembersScreen.parentChipLabel)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onInvite(email, role) }, enabled = !inProgress, content = ComposableSingletonsFamilyMembersScreen.inviteButtonLabel)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsFamilyMembersScreen.inviteCancelButtonLabel)
        },
    )
}
