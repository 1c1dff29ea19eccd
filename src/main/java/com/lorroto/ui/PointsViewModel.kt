/*
 * Holds a child's points history and loading and saving flags as state flows for the UI to
 * observe, and sends one-off messages and sign-out requests through a channel. load fetches the
 * history from the repository. adjust checks the typed delta and reason, posts the adjustment,
 * emits the new balance, then calls load to refresh the list. Both turn HTTP 401 into a sign-out
 * event and other failures into messages, and clear their flag in finally.
 */
package com.lorroto.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorroto.data.model.PointTransactionDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.PointsRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class PointsViewModel(private val repo: PointsRepository) : ViewModel() {

    private val _history = MutableStateFlow<List<PointTransactionDto>>(emptyList())
    val history: StateFlow<List<PointTransactionDto>> = _history.asStateFlow()

    /**
     * Starts true so the UI shows loading before the first load call finishes.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving.asStateFlow()

    /**
     * With a buffered channel, send only suspends once the buffer is full. receiveAsFlow hands
     * each event to a single collector.
     */
    private val _events = Channel<PointsEvent>(Channel.BUFFERED)
    val events: Flow<PointsEvent> = _events.receiveAsFlow()

    fun load(childId: Int?) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                _history.value = repo.history(childId)
            } catch (e: HttpException) {
                // Any non-401 HTTP code gets the same message as a non-HTTP failure.
                if (e.code() == 401) _events.send(PointsEvent.SignOut)
                else _events.send(PointsEvent.Message("Couldn't load points history"))
            } catch (e: Throwable) {
                _events.send(PointsEvent.Message("Couldn't load points history"))
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun adjust(childId: Int, deltaText: String, note: String) {
        // Trimming accepts " -5 " as -5. Text such as "5.5" or "" gives null and is rejected. Zero
        // is rejected too, since it would change nothing.
        val delta = deltaText.trim().toIntOrNull()
        if (delta == null || delta == 0) {
            message("Enter a number of points, e.g. 5 or -5")
            return
        }
        if (note.isBlank()) {
            message("Enter a reason")
            return
        }
        viewModelScope.launch {
            _saving.value = true
            try {
                val newBalance = repo.adjust(childId, delta, note)
                _events.send(PointsEvent.Adjusted(newBalance))
                // Reloaded after saving so the list includes the new transaction; load reports its own
                // failure, so a saved adjustment isn't shown as not saved.
                load(childId)
            } catch (e: HttpException) {
                when (e.code()) {
                    // A 400 response is reported to the user as the balance dropping below zero.
                    400 -> _events.send(PointsEvent.Message("Not saved: the balance can't go below zero"))
                    401 -> _events.send(PointsEvent.SignOut)
                    else -> _events.send(PointsEvent.Message("Not saved: HTTP ${e.code()}"))
                }
            } catch (e: Throwable) {
                // Falls back to "network error" when the exception carries no message.
                _events.send(PointsEvent.Message("Not saved: ${e.message ?: "network error"}"))
            } finally {
                _saving.value = false
            }
        }
    }

    /**
     * The send happens in a coroutine because send suspends and adjust is not a suspend function.
     */
    private fun message(text: String) {
        viewModelScope.launch { _events.send(PointsEvent.Message(text)) }
    }
}
