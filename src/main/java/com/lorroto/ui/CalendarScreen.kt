package com.lorroto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lorroto.data.model.AgendaEventDto
import com.lorroto.platform.rememberIs24HourClock
import org.koin.compose.viewmodel.koinViewModel

/**
 * The family's agenda for the coming days. [onLogout] is called when the user signs out.
 */
@Composable
fun CalendarScreen(onLogout: () -> Unit) {
    val vm = koinViewModel<CalendarViewModel>()
    val lifecycleOwner = LocalLifecycleOwner.current
    val agenda by vm.agenda.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val use24Hour = rememberIs24HourClock()
    val snackbarHostState = remember { SnackbarHostState() }

    // Refresh on every resume; adding the observer while resumed also does the first load.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) vm.load()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    LaunchedEffect(Unit) {
        vm.events.collect { event ->
            when (event) {
                is CalendarEvent.ShowSnackbar -> snackbarHostState.showSnackbar(event.message)
                is CalendarEvent.SignOut -> onLogout()
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = calendarTitleLambda,
                actions = {
                    TextButton(onClick = { vm.load() }, enabled = !isLoading, content = refreshButtonTextLambda)
                    TextButton(onClick = onLogout) { Text("Sign out") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            val current = agenda
            if (current == null) {
                if (isLoading) CircularProgressIndicator(Modifier.align(Alignment.Center))
            } else {
                LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    // Calendars that couldn't be read.
                    items(current.errors) { error ->
                        Text(
                            "${error.calendar}: ${error.message}",
                            modifier = Modifier.padding(top = 8.dp),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    current.days.forEachIndexed { index, day ->
                        item(key = day.date) {
                            Text(
                                agendaDayLabel(day.date, index),
                                modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.titleMedium,
                            )
                        }
                        if (day.events.isEmpty()) {
                            item(content = nothingPlannedTextLambda)
                        } else {
                            items(day.events) { event -> AgendaEventRow(event, use24Hour) }
                        }
                    }
                    item(content = calendarSpacerLambda)
                }
            }
        }
    }
}

/** One event: its calendar's colour, title, time (or "All day"), place and calendar. */
@Composable
private fun AgendaEventRow(event: AgendaEventDto, use24Hour: Boolean) {
    val color = runCatching { Color(android.graphics.Color.parseColor(event.color)) }
        .getOrDefault(MaterialTheme.colorScheme.primary)
    val time = when {
        event.all_day -> "All day"
        event.start == null -> null
        event.end == null -> agendaTime(event.start, use24Hour)
        else -> "${agendaTime(event.start, use24Hour)} – ${agendaTime(event.end, use24Hour)}"
    }
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Box(Modifier.padding(top = 6.dp).size(10.dp).background(color, CircleShape))
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(event.title, style = MaterialTheme.typography.bodyLarge)
            val details = listOfNotNull(time, event.location, event.calendar.ifBlank { null }).joinToString(" · ")
            if (details.isNotEmpty()) {
                Text(details, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
