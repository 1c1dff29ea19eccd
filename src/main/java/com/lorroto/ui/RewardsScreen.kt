/*
 * Shows the child's rewards store: a top bar with the point balance and sign-out, then one card
 * per reward with a Redeem button. All data comes from a Koin-provided RewardsViewModel through
 * state flows collected as Compose state. A lifecycle observer reloads on resume, and a one-off
 * events flow drives snackbars and sign-out.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import org.koin.compose.viewmodel.koinViewModel

/**
 * The child's rewards store. [onLogout] is called when the child signs out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RewardsScreen(onLogout: () -> Unit) {
    val model = koinViewModel<RewardsViewModel>()
    val lifecycleOwner = LocalLifecycleOwner.current
    val rewards by model.rewards.collectAsState()
    val points by model.points.collectAsState()
    val isLoading by model.isLoading.collectAsState()
    // Ids of rewards with a redeem request still running, used below to disable their buttons.
    val inFlightActions by model.actionInProgressIds.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // Refresh on every resume; adding the observer while resumed also does the first load.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) model.load()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The returned result runs when the effect leaves composition or lifecycleOwner changes,
        // so a new owner gets its own observer.
        ObserverDisposable(lifecycleOwner, observer)
    }
    // Keyed on Unit, so the collector starts once and lives as long as this screen is composed.
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the snackbar goes away, so events are handled one at a time
        // and later ones wait in the flow.
        model.events.collect { event ->
            when (event) {
                is RewardsEvent.ShowSnackbar -> snackbarHostState.showSnackbar(event.message)
                is RewardsEvent.SignOut -> onLogout()
            }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Rewards store", style = MaterialTheme.typography.titleLarge)
                        // The balance sits under the title, e.g. 40 points reads "40 pts".
                        Text(
                            "$points pts",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                },
                actions = { TextButton(onClick = onLogout) { Text("Sign out") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            when {
                // The spinner shows only while a load has nothing to show yet; a refresh with
                // rewards already listed keeps the list on screen.
                isLoading && rewards.isEmpty() -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }
                // Reached when nothing is loading and the list is empty.
                rewards.isEmpty() -> {
                    Text("No rewards yet.", modifier = Modifier.align(Alignment.Center), style = MaterialTheme.typography.bodyMedium)
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Keying by reward id lets rows keep their state when the list is
                        // reordered or refreshed, so ids must be unique.
                        items(rewards, key = { it.id }) { reward ->
                            Card(Modifier.fillMaxWidth()) {
                                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text(reward.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                                        // The description line is left out when it is null.
                                        reward.description?.let {
                                            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                                        }
                                        Text("${reward.cost} pts", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                                    }
                                    // Disabled while this reward's request is in flight.
                                    Button(onClick = { model.redeem(reward) }, enabled = reward.id !in inFlightActions) {
                                        Text("Redeem")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
