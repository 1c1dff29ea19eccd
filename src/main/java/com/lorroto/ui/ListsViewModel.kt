/*
 * Holds the family lists as observable state and changes them through repository calls, each
 * launched in the view model scope by launchCatching. Most writes swap the server's copy of one
 * list into state with put. remove and deleteList edit state locally once the call returns, and
 * toggle flips the item locally before the request. Failures become one-shot events: SignOut on a
 * 401, otherwise a snackbar. isLoading starts true and stays true until a load finishes.
 */
package com.lorroto.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorroto.data.model.FamilyListDto
import com.lorroto.data.model.ListItemDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.ListsRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/** Family lists and their items. */
class ListsViewModel(private val repo: ListsRepository) : ViewModel() {

    private val _lists = MutableStateFlow<List<FamilyListDto>>(emptyList())
    val lists: StateFlow<List<FamilyListDto>> = _lists.asStateFlow()

    /**
     * Null or an id that no longer exists is allowed here; selected resolves either case.
     */
    private val _selectedId = MutableStateFlow<Int?>(null)
    val selectedId: StateFlow<Int?> = _selectedId.asStateFlow()

    /** True while the lists are being loaded, so the screen can show a spinner. */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Buffered so that sends from launched coroutines need not wait for a collector; receiveAsFlow
     * hands each event to just one collector.
     */
    private val _events = Channel<ListsEvent>(Channel.BUFFERED)
    val events = _events.receiveAsFlow()

    /**
     * Returns the list with the matching id, else the first list, else null when there are none;
     * e.g. id 9 with lists 3 and 5 gives list 3.
     */
    fun selected(lists: List<FamilyListDto> = _lists.value,
                 id: Int? = _selectedId.value): FamilyListDto? =
        lists.firstOrNull { it.id == id } ?: lists.firstOrNull()

    fun select(listId: Int) { _selectedId.value = listId }

    fun load() = launchCatching("Couldn't load lists") {
        _isLoading.value = true
        // finally clears the flag even when the fetch throws, before launchCatching reports the
        // error.
        try { _lists.value = repo.lists() } finally { _isLoading.value = false }
    }

    /** Swap one list in the state from a server response that carries it. */
    private fun put(updated: FamilyListDto) {
        _lists.value = _lists.value.map { if (it.id == updated.id) updated else it }
    }

    fun add(listId: Int, text: String) {
        if (text.isBlank()) return
        launchCatching("Couldn't add that") { put(repo.add(listId, text)) }
    }

    fun toggle(item: ListItemDto) {
        // Optimistic flip; a failed write reloads the truth.
        _lists.value = _lists.value.map { list ->
            if (list.id != item.list_id) list
            else list.copy(
                items = list.items.map { if (it.id == item.id) it.copy(done = !item.done) else it },
            )
        }
        // On failure the whole set is reloaded, which replaces the local flip with the server's
        // state; both the flip and the request use !item.done from the argument.
        launchCatching("Couldn't update that", onFail = { load() }) {
            put(repo.setDone(item.id, !item.done))
        }
    }

    fun edit(item: ListItemDto, text: String) {
        // Compares the trimmed input to the stored text, so a whitespace-only change sends
        // nothing, but the untrimmed text is what gets sent.
        if (text.isBlank() || text.trim() == item.text) return
        launchCatching("Couldn't change that") { put(repo.edit(item.id, text)) }
    }

    fun remove(item: ListItemDto) = launchCatching("Couldn't remove that") {
        repo.remove(item.id)
        // After the server call returns, openCount is recounted from the remaining items; e.g.
        // done, open, open minus one open leaves 1.
        _lists.value = _lists.value.map { list ->
            if (list.id != item.list_id) list
            else list.let {
                val items = it.items.filterNot { i -> i.id == item.id }
                it.copy(items = items, openCount = items.count { i -> !i.done })
            }
        }
    }

    fun clearDone(listId: Int) = launchCatching("Couldn't clear the list") {
        put(repo.clearDone(listId))
    }

    fun createList(name: String) {
        if (name.isBlank()) return
        launchCatching("Couldn't add the list") {
            val created = repo.create(name)
            _lists.value = _lists.value + created
            // The new list becomes the selection.
            _selectedId.value = created.id
        }
    }

    fun renameList(listId: Int, name: String) {
        if (name.isBlank()) return
        launchCatching("Couldn't rename the list") { put(repo.rename(listId, name)) }
    }

    fun deleteList(listId: Int) = launchCatching("Couldn't delete the list") {
        repo.delete(listId)
        // selectedId may still hold the deleted id; selected then falls back to the first list.
        _lists.value = _lists.value.filterNot { it.id == listId }
        _events.send(ListsEvent.ShowSnackbar("List deleted"))
    }

    /** Runs [block]; a 401 signs out, any other failure calls [onFail]
     *  and shows a snackbar. */
    private fun launchCatching(
        what: String, onFail: () -> Unit = {}, block: suspend () -> Unit,
    ) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: HttpException) {
                // A 401 skips onFail and the snackbar.
                if (e.code() == 401) _events.send(ListsEvent.SignOut)
                else { onFail(); _events.send(ListsEvent.ShowSnackbar("$what: ${e.serverMessage() ?: "HTTP ${e.code()}"}")) }
            } catch (e: Throwable) {
                onFail(); _events.send(ListsEvent.ShowSnackbar("$what: ${e.message ?: "network error"}"))
            }
        }
    }
}
