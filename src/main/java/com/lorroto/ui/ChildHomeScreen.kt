/*
 * Shows a child's home screen: chores to do, chores waiting for approval, points, streak and bonus
 * spins, live auctions and a pick-your-next-chore game. State comes in from four view models
 * (ChildHomeViewModel, GamesViewModel, AuctionsViewModel and PlinkoViewModel) as flows collected
 * with collectAsState, so any emission recomposes the screen. The child's actions go back to those
 * models: marking a chore done, ticking checklist steps, bidding and spinning. A photo completion
 * leaves through the photo picker and a navigation to the photo_preview route. Dialogs that can
 * change chores or points call model.load when they finish, and every lifecycle resume reloads the
 * chore model and the auctions.
 */
package com.lorroto.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AssignmentTurnedIn
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.lorroto.data.model.BoardGamesDto
import com.lorroto.data.model.ChoreAssignmentDto
import com.lorroto.platform.rememberPhotoPicker
import com.lorroto.ui.games.AuctionCard
import com.lorroto.ui.games.AuctionsViewModel
import com.lorroto.ui.games.GamesViewModel
import com.lorroto.ui.games.BonusWheelDialog
import com.lorroto.ui.games.daysToNextSpin
import com.lorroto.ui.plinko.PlinkoDialog
import com.lorroto.ui.plinko.DrawMode
import com.lorroto.ui.plinko.PlinkoViewModel
import com.lorroto.ui.plinko.bucketsFor
import io.ktor.http.encodeURLParameter
import org.koin.compose.viewmodel.koinViewModel

/**
 * The child's main screen. [onSignOut] is called when the child signs out.
 */
@Composable
fun ChildHomeScreen(navController: NavController, onSignOut: () -> Unit) {
    // Each collected flow below is a snapshot that recomposes the whole screen when it changes, so
    // the when-branch and card choices are re-evaluated on every emission.
    val model = koinViewModel<ChildHomeViewModel>()
    val lifecycleOwner = LocalLifecycleOwner.current
    val chores by model.chores.collectAsState()
    val points by model.points.collectAsState()
    val waiting by model.waiting.collectAsState()
    val board by model.board.collectAsState()
    val games = koinViewModel<GamesViewModel>()
    val gamesState by games.games.collectAsState()
    val spin by games.spin.collectAsState()
    // Only the first child in the games payload feeds the streak card, the spin count and the
    // empty-state check; it is null until games load or when the list is empty.
    val child = gamesState?.children?.firstOrNull()
    // Keyed on Unit, so the games state loads once when the screen enters composition; unlike the
    // chore model and auctions, it is not reloaded on resume.
    LaunchedEffect(Unit) { games.load() }
    // After the wheel lands, games.landed runs first and then model.load, so a won prize shows up
    // in the points line.
    if (spin.open) {
        BonusWheelDialog(
            values = gamesState?.wheel ?: emptyList(),
            spinning = spin.spinning,
            landOn = spin.landOn,
            result = spin.result,
            error = spin.error,
            onSpin = { games.spin() },
            onLanded = { games.landed(); model.load() },
            onClose = { games.closeWheel() },
        )
    }
    // Upcoming-chore picker (plinko).
    val boardChild = board?.children?.firstOrNull()
    // Live auctions she can join (open now) or has bid on.
    val auctionsVm = koinViewModel<AuctionsViewModel>()
    val auctions by auctionsVm.state.collectAsState()
    // An auction stays listed after it closes as long as my_bid is set, so a closed auction she
    // bid on is still shown.
    val openAuctions = auctions.auctions.filter { it.isOpen || it.my_bid != null }
    // Empty when there is no board or no board child; board!! cannot be null here because
    // boardChild is read from board.
    val plinkoTargets = boardChild?.let { bucketsFor(it.id, board!!.draft_chores) }.orEmpty()
    val plinkoVm = koinViewModel<PlinkoViewModel>()
    // Held in remember rather than rememberSaveable, so an open game dialog is not restored after
    // the activity is recreated.
    var showPlinko by remember { mutableStateOf(false) }
    if (showPlinko) {
        // The dialog reports whether it created any assignment; chores reload only in that case.
        PlinkoDialog(vm = plinkoVm, onClose = { createdAny ->
            showPlinko = false
            if (createdAny) model.load()
        })
    }
    var showPoints by remember { mutableStateOf(false) }
    val isLoading by model.isLoading.collectAsState()
    // Ids of assignments with an action still running; matching chore cards show a spinner and
    // disable their checkboxes.
    val inFlightActions by model.actionInProgressIds.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // The assignment the photo picker result belongs to, saved so that it outlives an activity
    // recreated while the camera is open.
    var selectedAssignmentId by rememberSaveable { mutableStateOf<Int?>(null) }
    var selectedTitle by rememberSaveable { mutableStateOf("") }
    // The picked image arrives as a data URL; the id, the title and the data URL are each
    // URL-encoded so that characters such as "/" in a title like "Feed cat/dog" become %2F instead
    // of splitting the route into extra segments.
    val photoPicker = rememberPhotoPicker { dataUrl ->
        val id = selectedAssignmentId
        // With no saved assignment id the picked photo is dropped and no navigation happens.
        if (id != null) {
            val encodedTitle = selectedTitle.encodeURLParameter()
            val encodedDataUrl = dataUrl.encodeURLParameter()
            navController.navigate("photo_preview/$id/$encodedTitle/$encodedDataUrl")
        }
    }

    // The id and title must be stored before launch, because the picker callback reads them back
    // from saved state rather than from the chore.
    fun onMarkDoneWithPhoto(chore: ChoreAssignmentDto) {
        selectedAssignmentId = chore.id
        selectedTitle = chore.chore_title
        photoPicker.launch()
    }

    // Refresh on every resume.
    DisposableEffect(lifecycleOwner) {
        // A lifecycle that is already resumed replays ON_RESUME to a newly added observer, so this
        // also performs the first load when the screen appears.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                model.load()
                auctionsVm.load()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed on dispose and re-registered if lifecycleOwner changes, so a
        // stale lifecycle keeps no reference to it.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Surface one-shot events as a snackbar.
    LaunchedEffect(Unit) {
        // Events are handled one at a time, and showSnackbar suspends until the snackbar is
        // dismissed or times out, so on SignOut the message is shown before onSignOut runs and
        // later events wait behind it.
        model.events.collect { event ->
            when (event) {
                is ChildHomeEvent.SignOut -> {
                    snackbarHostState.showSnackbar("Your session expired. Please sign in again.")
                    onSignOut()
                }
                is ChildHomeEvent.ShowSnackbar -> snackbarHostState.showSnackbar(event.message)
            }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column(Modifier.clickable { showPoints = true }) {
                        // The whole title column is the tap target that opens the points history
                        // dialog.
                        Text("My Chores", style = MaterialTheme.typography.titleLarge)
                        Text(
                            "$points pts · history",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                },
                actions = {
                    TextButton(
                        onClick = onSignOut,
                        modifier = Modifier.semantics { contentDescription = "Sign out" },
                    ) { Text("Sign out") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Branch order matters: the spinner appears only while loading with nothing to show,
            // so a reload with waiting chores (for example two) keeps the list visible instead of
            // blanking it.
            when {
                isLoading && chores.isEmpty() && waiting.isEmpty() -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
                // The empty state needs all five sources empty; a single bonus spin, an auction or
                // a plinko target is enough to show the list. Missing games data counts as zero
                // spins.
                chores.isEmpty() && waiting.isEmpty() && plinkoTargets.isEmpty() && (child?.bonus_spins ?: 0) == 0 && openAuctions.isEmpty() -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            Icons.Outlined.AssignmentTurnedIn, null, modifier = Modifier.size(48.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(Modifier.height(8.dp))
                        Text("No chores assigned", style = MaterialTheme.typography.bodyMedium)
                        Text("Check back later.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
                else -> {
                    // String keys for fixed rows and integer chore ids for chores keep item
                    // identity stable across reloads.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    ) {
                        // Streak, auctions, the auction message and the family goal share one lazy
                        // item, so they scroll and recompose as a single block.
                        item(key = "streak") {
                            // The streak + bonus-spins card.
                            if (gamesState?.settings?.streaks == true && child != null) {
                                StreakCard(
                                    streak = child.streak,
                                    spins = child.bonus_spins,
                                    onSpin = { games.spin() },
                                )
                            }
                            // Live auctions.
                            openAuctions.forEach { auction ->
                                AuctionCard(
                                    a = auction,
                                    myId = boardChild?.id,
                                    busy = auctions.busy,
                                    onBid = { pts -> auctionsVm.bid(auction.id, pts) },
                                )
                            }
                            // The auctions model's message, if any, is shown once beneath all
                            // auction cards rather than beside a particular one.
                            auctions.message?.let { message ->
                                Text(message, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
                            }
                            // Family goal line.
                            gamesState?.family_goal?.line?.let { line ->
                                Text(
                                    line,
                                    modifier = Modifier.padding(top = 8.dp),
                                    color = MaterialTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }
                        // Pick-your-own-next-chore.
                        if (boardChild != null && plinkoTargets.isNotEmpty()) {
                            item(key = "plinko") {
                                // A default BoardGamesDto is used when the board has no games
                                // object, and drawModes decides which mode buttons appear.
                                val boardGames = board?.games ?: BoardGamesDto()
                                PlinkoCard(choices = plinkoTargets.size, modes = boardGames.drawModes()) { mode ->
                                    plinkoVm.start(boardChild, board!!.draft_chores, mode)
                                    showPlinko = true
                                }
                            }
                        }
                        item(key = "todo-header") {
                            // The count is shown only when there are chores, giving "To do (3)"
                            // for three chores and plain "To do" for none.
                            ChildSectionHeader(if (chores.isNotEmpty()) "To do (${chores.size})" else "To do")
                        }
                        if (chores.isEmpty()) {
                            item(key = "todo-empty") {
                                ChildMutedLine("All chores done. Nice work!")
                            }
                        }
                        // LazyColumn needs every key to be unique, so the assignment ids in chores
                        // must not repeat.
                        items(chores, key = { it.id }) { chore ->
                            ChoreCard(
                                chore = chore,
                                inProgress = chore.id in inFlightActions,
                                onMarkDone = { model.markDone(chore.id, chore.chore_title) },
                                onMarkDoneWithPhoto = { onMarkDoneWithPhoto(chore) },
                                onTickStep = { idx, checked -> model.tickStep(chore.id, idx, checked) },
                            )
                        }
                        // Waiting chores are one card item rather than one item per chore.
                        if (waiting.isNotEmpty()) {
                            item(key = "waiting-header") {
                                ChildSectionHeader("Waiting for approval (${waiting.size})")
                            }
                            item(key = "waiting-list") {
                                WaitingCard(waiting)
                            }
                        }
                        item(key = "bottom-space") { Spacer(Modifier.height(24.dp)) }
                    }
                }
            }
        }
    }
    // The points dialog sits outside the Scaffold and closes by resetting showPoints; the sign-out
    // callback is passed through to it.
    if (showPoints) PointsDialog("My points", null, false, { showPoints = false }, onSignOut = onSignOut)
}

/**
 * Renders one assignment with its checklist; completion buttons stay disabled until
 * chore.checklistComplete is true, and every action is passed back through the callbacks.
 */
@Composable
internal fun ChoreCard(
    chore: ChoreAssignmentDto,
    inProgress: Boolean,
    onMarkDone: () -> Unit,
    onMarkDoneWithPhoto: () -> Unit,
    onTickStep: (Int, Boolean) -> Unit,
) {
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(chore.chore_title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            DueBadge(chore, Modifier.padding(vertical = 2.dp))
            Text("${chore.points} pts", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            // A null checklist is treated as no steps.
            val checklist = chore.checklist.orEmpty()
            checklist.forEachIndexed { idx, step ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The step index and the new checked value go to onTickStep; the box only
                    // shows step.done and changes once the model's data updates.
                    Checkbox(checked = step.done, onCheckedChange = { checked -> onTickStep(idx, checked) }, enabled = !inProgress)
                    Text(
                        step.text,
                        color = if (step.done) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                        textDecoration = if (step.done) TextDecoration.LineThrough else null,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // Hint with progress, e.g. 2 of 3 steps done gives "(2 of 3)"; it is hidden once
            // checklistComplete is true.
            if (checklist.isNotEmpty() && !chore.checklistComplete) {
                val done = checklist.count { it.done }
                Text("Tick every step to finish ($done of ${checklist.size})", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(8.dp))
            // While an action is running, the spinner replaces both buttons so the same chore
            // cannot be submitted twice from here.
            if (inProgress) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp))
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Both completion paths use the same checklistComplete gate.
                    Button(onClick = onMarkDone, enabled = chore.checklistComplete) { Text("Mark done") }
                    OutlinedButton(onClick = onMarkDoneWithPhoto, enabled = chore.checklistComplete) { Text("With photo") }
                }
            }
        }
    }
}

@Composable
private fun ChildSectionHeader(text: String) {
    // Section title with extra space above to separate it from the previous group.
    Text(text, modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
}

@Composable
internal fun ChildMutedLine(text: String) {
    // Secondary-colour line used for empty-list messages.
    Text(text, modifier = Modifier.padding(bottom = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun WaitingCard(waiting: List<ChoreAssignmentDto>) {
    // One card lists all waiting chores, each as a row with the title taking the remaining width
    // and the points aligned at the end.
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(12.dp)) {
            waiting.forEach { chore -> Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(chore.chore_title, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                Text("${chore.points} pts", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }}
        }
    }
}

@Composable
private fun PlinkoCard(choices: Int, modes: List<DrawMode>, onPlay: (DrawMode) -> Unit) {
    // Invites the child to play for her next chore; an empty modes list leaves the card without
    // buttons.
    Card(
        Modifier.fillMaxWidth().padding(top = 12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Pick your next chore", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onPrimaryContainer)
                // Pluralises by count: one choice gives "1 chore", three give "3 chores".
                Text("Play a game to win one of $choices chore${if (choices == 1) "" else "s"}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onPrimaryContainer)
            }
            // One button per draw mode.
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                modes.forEach { mode ->
                    Button(onClick = { onPlay(mode) }) { Text(mode.label) }
                }
            }
        }
    }
}

@Composable
private fun StreakCard(streak: Int, spins: Int, onSpin: () -> Unit) {
    // Shows the streak length and the days left to the next spin, and a spin button only when
    // spins are available.
    Card(
        Modifier.fillMaxWidth().padding(top = 12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF7E6)),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("🔥 $streak-day streak", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium, color = Color(0xFF5C3B00))
                // Days left until the next bonus spin.
                val toNext = daysToNextSpin(streak)
                // Pluralises toNext the same way: 1 gives "1 more day", 4 gives "4 more days".
                Text(
                    "Finish every chore by its due day. $toNext more day${if (toNext == 1) "" else "s"} to your next bonus spin.",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color(0xFF5C3B00),
                )
            }
            // No button at zero spins; the label reads "Spin!" for one and "Spin (3)" for three.
            if (spins > 0) {
                Button(onClick = onSpin) { Text(if (spins > 1) "Spin ($spins)" else "Spin!") }
            }
        }
    }
}
