/*
 * Shows the family's shared lists as chips, with the chosen list's items below, split into open
 * and ticked sections. ListsScreen reads the lists, selection and loading state from
 * ListsViewModel, reloads on each resume, and turns the model's events into snackbars or a
 * sign-out; every edit goes back through the view model. Four local variables hold dialog state,
 * and each dialog is composed only while its variable is set, so its fields start fresh on every
 * opening. ListBody builds the LazyColumn from small index-based helper objects, and ItemRow draws
 * one item in either section.
 */
package com.lorroto.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lorroto.data.model.FamilyListDto
import com.lorroto.data.model.ListItemDto
import org.koin.compose.viewmodel.koinViewModel

/**
 * The family's shared lists. [onLogout] is called when the user signs out.
 */
@Composable
fun ListsScreen(onLogout: () -> Unit) {
    val vm = koinViewModel<ListsViewModel>()
    val lifecycleOwner = LocalLifecycleOwner.current
    val lists by vm.lists.collectAsState()
    val selectedId by vm.selectedId.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    // Recomputed on every recomposition from the current lists and selectedId; it can be null, and
    // then no list body is shown.
    val selected = vm.selected(lists, selectedId)
    val snackbarHostState = remember { SnackbarHostState() }
    // Remembered with vm as the key, so these three callbacks keep the same instances across
    // recompositions and are rebuilt only if a different view model is supplied.
    val onSelect = remember(vm) { ListsScreenSelect(vm) }
    val onToggle = remember(vm) { ListsScreenToggle(vm) }
    val onRemove = remember(vm) { ListsScreenRemove(vm) }
    // Each of these drives one dialog after the Scaffold. creating is a flag; the others hold the
    // list or item the dialog works on, and setting one back to null closes its dialog.
    var creating by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf<FamilyListDto?>(null) }
    var deleting by remember { mutableStateOf<FamilyListDto?>(null) }
    var editing by remember { mutableStateOf<ListItemDto?>(null) }

    // Refresh on every resume; adding the observer while resumed also does the first load.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) vm.load()
        }
        // Keyed on lifecycleOwner, so a new owner disposes the old effect and registers the
        // observer again. The DisposableEffectResult returned by the helper is what Compose runs
        // on that disposal or when the screen leaves composition.
        lifecycleOwner.lifecycle.addObserver(observer)
        ListsScreenLifecycleRemoval(lifecycleOwner, observer)
    }
    // Keyed on Unit, the collection starts once and runs as long as the screen stays composed; it
    // is not restarted if a different onLogout is passed later.
    LaunchedEffect(Unit) { vm.events.collect(ListsScreenEventCollector(snackbarHostState, onLogout)) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsListsScreen.listsTitle,
                actions = {
                    TextButton(onClick = { creating = true }, content = ComposableSingletonsListsScreen.newListButtonLabel)
                    TextButton(onClick = onLogout, content = ComposableSingletonsListsScreen.signOutButtonLabel)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // The lists to choose from, with their open-item count.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A list named Groceries with openCount 3 gets the chip "Groceries (3)"; at 0 the
                // count is left off. A chip shows as selected when its id matches the derived
                // selected list.
                lists.forEach { list ->
                    FilterChip(
                        selected = list.id == selected?.id,
                        onClick = { onSelect(list.id) },
                        label = { Text(if (list.openCount > 0) "${list.name} (${list.openCount})" else list.name) },
                    )
                }
            }
            when {
                // The spinner appears only while loading with no lists yet, so later reloads keep
                // the current content visible. When lists are empty and not loading, or nothing is
                // selected, nothing follows the chips.
                isLoading && lists.isEmpty() -> {
                    Box(Modifier.fillMaxSize()) { CircularProgressIndicator(Modifier.align(Alignment.Center)) }
                }
                selected != null -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(selected.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        // These buttons copy the current list into renaming or deleting, which
                        // opens the matching dialog below.
                        TextButton(onClick = { renaming = selected }, content = ComposableSingletonsListsScreen.renameListButtonLabel)
                        TextButton(onClick = { deleting = selected }, content = ComposableSingletonsListsScreen.deleteListButtonLabel)
                    }
                    // onAdd and onClearDone close over selected.id, so they act on the list shown
                    // at this composition.
                    ListBody(
                        list = selected,
                        onAdd = { text -> vm.add(selected.id, text) },
                        onToggle = onToggle,
                        onEdit = { item -> editing = item },
                        onRemove = onRemove,
                        onClearDone = { vm.clearDone(selected.id) },
                    )
                }
            }
        }
    }
    // Confirming deletes by id and then clears deleting, so the dialog closes without waiting for
    // the result.
    deleting?.let { list ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = { Text("Delete ${list.name}?") },
            text = ComposableSingletonsListsScreen.deleteListText,
            confirmButton = {
                TextButton(
                    onClick = { vm.deleteList(list.id); deleting = null },
                    content = ComposableSingletonsListsScreen.deleteListConfirmButtonLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { deleting = null }, content = ComposableSingletonsListsScreen.deleteListCancelButtonLabel)
            },
        )
    }
    if (creating) {
        // Starts empty. Whatever is typed, blank included, goes to createList, and the dialog
        // closes at once.
        TextDialog("New list", "", "Create", { name -> vm.createList(name); creating = false }, { creating = false })
    }
    // Seeded with the current name; the id comes from the list captured when the dialog opened.
    renaming?.let { list ->
        TextDialog("Rename list", list.name, "Save", { name -> vm.renameList(list.id, name); renaming = null }, { renaming = null })
    }
    // vm.edit receives the whole item plus the new text, not just the item's id.
    editing?.let { item ->
        TextDialog("Edit item", item.text, "Save", { text -> vm.edit(item, text); editing = null }, { editing = null })
    }
}

/** The chosen list: the add field, the open items, then the ticked ones. */
@Composable
private fun ListBody(
    list: FamilyListDto,
    onAdd: (String) -> Unit,
    onToggle: (ListItemDto) -> Unit,
    onEdit: (ListItemDto) -> Unit,
    onRemove: (ListItemDto) -> Unit,
    onClearDone: () -> Unit,
) {
    // Keyed on list.id, so switching lists discards the typed draft and the other list starts with
    // an empty field.
    val draft = remember(list.id) { mutableStateOf("") }
    // Rebuilt only when onAdd or the draft state object changes; the draft state gets a new
    // identity only when list.id changes.
    val submit = remember(onAdd, draft) { ListBodySubmitFunction(onAdd, draft) }
    // Each item lands in exactly one of these two lists, and both keep the order of list.items.
    val open = list.items.filterNot { it.done }
    val ticked = list.items.filter { it.done }
    // Created afresh on each composition so the item lambdas below read the current open and
    // ticked lists by index.
    val openContent = ListBodyOpenItemContent(open, onToggle, onEdit, onRemove)
    val tickedContent = ListBodyTickedItemContent(ticked, onToggle, onEdit, onRemove)
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = draft.value,
            onValueChange = { draft.value = it },
            modifier = Modifier.weight(1f),
            placeholder = { Text("Add an item") },
            singleLine = true,
        )
        TextButton(onClick = submit, content = ComposableSingletonsListsScreen.addItemButtonLabel)
    }
    LazyColumn(Modifier.fillMaxSize()) {
        // The placeholder shows only when the list has no items at all, not when only the open
        // section is empty.
        if (list.items.isEmpty()) {
            item(content = ComposableSingletonsListsScreen.emptyListItem)
        }
        // Both sections key by item id. Each item sits in only one section, so keys stay unique as
        // long as ids are, and a toggled item keeps its key when it moves between sections.
        items(
            count = open.size,
            key = ListBodyOpenItemsKey({ it.id }, open),
            contentType = ListBodyOpenItemsType(ListBodyOpenNullContentType, open),
        ) { index -> openContent(this, index) }
        // The clear-ticked button and the ticked section appear only once at least one item is
        // done.
        if (ticked.isNotEmpty()) {
            item {
                TextButton(onClick = onClearDone, content = ComposableSingletonsListsScreen.clearTickedButtonLabel)
            }
            items(
                count = ticked.size,
                key = ListBodyTickedItemsKey({ it.id }, ticked),
                contentType = ListBodyTickedItemsType(ListBodyTickedNullContentType, ticked),
            ) { index -> tickedContent(this, index) }
        }
        // Always the last entry, after both sections.
        item(content = ComposableSingletonsListsScreen.bottomSpacerItem)
    }
}

/** Hands the draft text to [onAdd] and empties the field. */
internal fun listBodySubmit(onAdd: (String) -> Unit, draftState: MutableState<String>) {
    // The value is read before the field is cleared; an empty or blank draft is passed on
    // unchanged.
    onAdd(draftState.value)
    draftState.value = ""
}

/** One item: tick box, text (struck through once ticked), edit and remove. */
@Composable
internal fun ItemRow(
    item: ListItemDto,
    onToggle: (ListItemDto) -> Unit,
    onEdit: (ListItemDto) -> Unit,
    onRemove: (ListItemDto) -> Unit,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The new checked value is ignored; onToggle gets the whole item, and the caller decides
        // what toggling does.
        Checkbox(checked = item.done, onCheckedChange = { onToggle(item) })
        // A done item is drawn in the muted color with a line through it.
        Text(
            item.text,
            Modifier.weight(1f),
            color = if (item.done) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
            textDecoration = if (item.done) TextDecoration.LineThrough else null,
        )
        IconButton(onClick = { onEdit(item) }) { Icon(Icons.Outlined.Edit, contentDescription = "Edit") }
        IconButton(onClick = { onRemove(item) }) { Icon(Icons.Outlined.Delete, contentDescription = "Remove") }
    }
}

/** A one-field dialog for a list name or an item's text. */
@Composable
private fun TextDialog(
    title: String,
    initial: String,
    confirm: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // This remember has no key, so initial is read only when the dialog enters composition.
    // Callers compose the dialog only while their state is set, which reseeds the field on each
    // opening.
    var text by remember { mutableStateOf(initial) }
    // Confirming hands the current text to onConfirm but does not close the dialog; each caller
    // clears its own state to do that.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = text, onValueChange = { text = it }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onConfirm(text) }) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsListsScreen.textDialogCancelButtonLabel) },
    )
}
