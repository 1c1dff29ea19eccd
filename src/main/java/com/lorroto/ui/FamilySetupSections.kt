/*
 * Renders the family setup area of the Family tab from a single FamilySetupViewModel state and
 * sends each edit back as a view model call. FamilySetupSections reads that state once per
 * recomposition and disables most of its buttons and switches while state.busy is true. Removals
 * and new calendars go through local dialogs that hold the pending action until it is confirmed.
 * SetupLinkDialog reads the view model's link flow on its own, so it can be placed outside a lazy
 * list. SettingField and SettingSwitch are the shared rows for time zone, games and reminders, and
 * a text setting is saved only by its own Save button.
 */
package com.lorroto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorroto.data.model.CalendarSuggestionDto
import com.lorroto.platform.rememberShareText

/** Colours a new calendar can take; the first is the calendars' default. */
private val CALENDAR_COLORS = listOf("#2E9E44", "#1E88E5", "#E53935", "#FB8C00", "#8E24AA")

/** A heading of the family setup part of the Family tab. */
@Composable
fun SetupSectionTitle(text: String) {
    // The 16dp top padding separates each section from the one above it.
    Text(text, modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
}

/**
 * The family setup sections: join links, screens, calendars, time zone, games and reminders.
 * The link they create is shown by [SetupLinkDialog].
 */
@Composable
fun FamilySetupSections(setupVm: FamilySetupViewModel) {
    // Every section below reads this one state value, so a single update redraws all of them.
    val state by setupVm.state.collectAsState()
    // These action objects are built once per setupVm, so for example SettingField receives the
    // same onSetTimezone instance on each recomposition.
    val onCreateLink = remember(setupVm) { CreateJoinLinkAction(setupVm) }
    val onAddDisplay = remember(setupVm) { AddDisplayAction(setupVm) }
    val onSetTimezone = remember(setupVm) { SetTimezoneAction(setupVm) }
    // These inputs are local to this composable and are not reset here after a link or screen is
    // added. The role starts as "child".
    var memberName by remember { mutableStateOf("") }
    var memberRole by remember { mutableStateOf("child") }
    var screenName by remember { mutableStateOf("") }
    var addingCalendar by remember { mutableStateOf(false) }
    // What the Remove confirmation is about: its name and the removal to run.
    var removing by remember { mutableStateOf<Pair<String, () -> Unit>?>(null) }
    Column(Modifier.fillMaxWidth()) {
        SetupSectionTitle("Join link for a new member")
        OutlinedTextField(
            value = memberName,
            onValueChange = { memberName = it },
            label = ComposableSingletonsFamilySetupSections.memberNameFieldLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            FilterChip(selected = memberRole == "child", onClick = { memberRole = "child" }, label = ComposableSingletonsFamilySetupSections.childChipLabel)
            FilterChip(selected = memberRole == "parent", onClick = { memberRole = "parent" }, label = ComposableSingletonsFamilySetupSections.parentChipLabel)
            Spacer(Modifier.weight(1f))
            // The name is passed to CreateJoinLinkAction as typed, with no trimming or empty check
            // here.
            Button(onClick = { onCreateLink(memberName, memberRole) }, enabled = !state.busy, content = ComposableSingletonsFamilySetupSections.createLinkButtonLabel)
        }

        SetupSectionTitle("Screens")
        // Rows are emitted in state order with no keys, so Compose matches them by position.
        state.displays.forEach { d ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(d.name, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // The pair stores the display name and a call to removeDisplay. For a screen named
                // "Kitchen", the dialog title becomes "Remove Kitchen?" and confirming runs that
                // call.
                TextButton(onClick = { removing = d.name to { setupVm.removeDisplay(d) } }, enabled = !state.busy, content = ComposableSingletonsFamilySetupSections.removeScreenButtonLabel)
            }
        }
        OutlinedTextField(
            value = screenName,
            onValueChange = { screenName = it },
            label = ComposableSingletonsFamilySetupSections.screenNameFieldLabel,
            placeholder = ComposableSingletonsFamilySetupSections.screenNamePlaceholder,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // screenName goes to AddDisplayAction as typed, even when it is empty.
        Button(onClick = { onAddDisplay(screenName) }, enabled = !state.busy, content = ComposableSingletonsFamilySetupSections.addScreenButtonLabel)

        SetupSectionTitle("Calendars")
        state.calendars.forEach { c ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(c.name, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                TextButton(onClick = { removing = c.name to { setupVm.removeCalendar(c) } }, enabled = !state.busy, content = ComposableSingletonsFamilySetupSections.removeCalendarButtonLabel)
            }
        }
        // Opens AddCalendarDialog. The new calendar is added only through that dialog's Save.
        OutlinedButton(onClick = { addingCalendar = true }, enabled = !state.busy, content = ComposableSingletonsFamilySetupSections.addCalendarButtonLabel)

        SetupSectionTitle("Time zone")
        // A null time zone shows as an empty field, and Save hands the typed text to
        // SetTimezoneAction.
        SettingField("Family time zone", state.timezone.orEmpty(), !state.busy, onSetTimezone)

        // The whole Games section is left out while games or its settings is null.
        state.games?.settings?.let { g ->
            SetupSectionTitle("Games")
            SettingSwitch("Streaks", g.streaks, !state.busy) { setupVm.setGame("streaks", it) }
            SettingSwitch("Early bird bonus", g.early_bird, !state.busy) { setupVm.setGame("early_bird", it) }
            // Only text that parses as an Int after trimming is saved. " 12 " saves 12, while
            // "12a" or "" saves nothing, and the field keeps the typed text because value did not
            // change.
            SettingField("Weekly bonus cap", g.weekly_bonus_cap.toString(), !state.busy) { text ->
                text.trim().toIntOrNull()?.let { setupVm.setGame("weekly_bonus_cap", it) }
            }
            SettingSwitch("Family goal", g.family_goal, !state.busy) { setupVm.setGame("family_goal", it) }
            // A null reward shows as an empty field, and an empty field saves as an empty string.
            SettingField("Family goal reward", g.family_goal_reward.orEmpty(), !state.busy) { setupVm.setGame("family_goal_reward", it) }
            SettingSwitch("Chore wheel", g.chore_wheel, !state.busy) { setupVm.setGame("chore_wheel", it) }
            SettingSwitch("Mystery cards", g.mystery_cards, !state.busy) { setupVm.setGame("mystery_cards", it) }
            SettingSwitch("Draft order", g.draft_order, !state.busy) { setupVm.setGame("draft_order", it) }
            SettingSwitch("Auctions", g.auction, !state.busy) { setupVm.setGame("auction", it) }
        }

        // Reminder times are sent as plain strings, with no format check here.
        state.reminders?.settings?.let { r ->
            SetupSectionTitle("Reminders")
            SettingSwitch("Send reminders", r.enabled, !state.busy) { setupVm.setReminder("enabled", it) }
            SettingField("Due today at", r.due_today_at, !state.busy) { setupVm.setReminder("due_today_at", it) }
            SettingField("Overdue at", r.overdue_at, !state.busy) { setupVm.setReminder("overdue_at", it) }
            SettingField("Quiet after", r.quiet_after, !state.busy) { setupVm.setReminder("quiet_after", it) }
            SettingSwitch("Parent summary", r.parent_summary, !state.busy) { setupVm.setReminder("parent_summary", it) }
        }
    }
    // addCalendar gets a callback that clears addingCalendar, so the dialog closes only when the
    // view model invokes it. Nothing here closes the dialog on Save.
    if (addingCalendar) {
        AddCalendarDialog(
            suggestions = state.calendarSuggestions,
            busy = state.busy,
            onSave = { name, url, color -> setupVm.addCalendar(name, url, color) { addingCalendar = false } },
            onDismiss = { addingCalendar = false },
        )
    }
    // The stored removal runs only on confirm, and dismiss just clears removing. Unlike the Remove
    // buttons, the confirm button does not check busy.
    removing?.let { (name, remove) ->
        AlertDialog(
            onDismissRequest = { removing = null },
            title = { Text("Remove $name?") },
            confirmButton = {
                TextButton(
                    onClick = { remove(); removing = null },
                    content = ComposableSingletonsFamilySetupSections.removeConfirmButtonLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { removing = null }, content = ComposableSingletonsFamilySetupSections.removeCancelButtonLabel)
            },
        )
    }
}

/** Shows the view model's `link`, if any, to share or dismiss. */
@Composable
fun SetupLinkDialog(setupVm: FamilySetupViewModel) {
    // The dialog stays up as long as link is non-null. Both dismiss paths call dismissLink, while
    // Share leaves it open.
    val link by setupVm.link.collectAsState()
    val shareText = rememberShareText()
    link?.let { l ->
        AlertDialog(
            onDismissRequest = { setupVm.dismissLink() },
            title = { Text(l.title) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(l.message)
                    // SelectionContainer lets the link be selected and copied by hand, as well as
                    // shared.
                    SelectionContainer { Text(l.url, color = MaterialTheme.colorScheme.primary) }
                }
            },
            confirmButton = {
                TextButton(onClick = { shareText(l.url) }, content = ComposableSingletonsFamilySetupSections.shareLinkButtonLabel)
            },
            dismissButton = {
                TextButton(onClick = { setupVm.dismissLink() }, content = ComposableSingletonsFamilySetupSections.linkDoneButtonLabel)
            },
        )
    }
}

/**
 * The name, link and colour start fresh each time the dialog enters composition, with the first
 * palette colour selected. All three are passed to onSave unchecked, and Save is disabled while
 * busy.
 */
@Composable
private fun AddCalendarDialog(
    suggestions: List<CalendarSuggestionDto>,
    busy: Boolean,
    onSave: (String, String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    var color by remember { mutableStateOf(CALENDAR_COLORS.first()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsFamilySetupSections.addCalendarTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = ComposableSingletonsFamilySetupSections.calendarNameFieldLabel,
                    placeholder = ComposableSingletonsFamilySetupSections.calendarNamePlaceholder,
                    singleLine = true,
                )
                OutlinedTextField(
                    value = url,
                    onValueChange = { url = it },
                    label = ComposableSingletonsFamilySetupSections.icalLinkFieldLabel,
                    singleLine = true,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // parseColor throws on a string it cannot read, so every palette entry must
                    // stay in a form it accepts. The selected entry gets a 3dp ring.
                    CALENDAR_COLORS.forEach { hex ->
                        Box(
                            Modifier
                                .size(28.dp)
                                .background(Color(android.graphics.Color.parseColor(hex)), CircleShape)
                                .then(if (hex == color) Modifier.border(3.dp, MaterialTheme.colorScheme.onSurface, CircleShape) else Modifier)
                                .clickable { color = hex },
                        )
                    }
                }
                // A suggestion fills in its name and link.
                suggestions.forEach { s ->
                    SuggestionChip(onClick = { name = s.name; url = s.url }, label = { Text(s.name) })
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(name, url, color) }, enabled = !busy, content = ComposableSingletonsFamilySetupSections.addCalendarSaveButtonLabel)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsFamilySetupSections.addCalendarCancelButtonLabel)
        },
    )
}

/** A text setting with its own Save; the field starts over from [value] whenever it changes. */
@Composable
private fun SettingField(label: String, value: String, enabled: Boolean, onSave: (String) -> Unit) {
    // Typed text that was never saved is dropped when value changes, for example after another
    // save returns a new value from the view model.
    var text by remember(value) { mutableStateOf(value) }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            label = { Text(label) },
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        // Only the Save button follows enabled, so the field itself can still be edited while
        // busy.
        TextButton(onClick = { onSave(text) }, enabled = enabled, content = ComposableSingletonsFamilySetupSections.settingSaveButtonLabel)
    }
}

/**
 * Holds no state of its own. The switch shows checked as given and moves only when the caller's
 * state changes after onChange, here through a setGame or setReminder call.
 */
@Composable
private fun SettingSwitch(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}
