/*
 * Fetches the weekly leaderboard and exposes it as state flows plus a one-shot event stream. Each
 * load call launches a coroutine that raises the loading flag, replaces the entries on success,
 * turns failures into events, and then clears the flag.
 */
package com.lorroto.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorroto.data.model.LeaderboardEntryDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.LeaderboardRepository

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class LeaderboardViewModel(
    private val leaderboardRepo: LeaderboardRepository,
) : ViewModel() {

    private val _entries = MutableStateFlow<List<LeaderboardEntryDto>>(emptyList())
    val entries: StateFlow<List<LeaderboardEntryDto>> = _entries.asStateFlow()

    /**
     * Starts true so the UI shows loading before the first load call.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Each buffered event reaches one collector, and send suspends only when the buffer is full.
     */
    private val _events = Channel<LeaderboardEvent>(Channel.BUFFERED)
    val events: Flow<LeaderboardEvent> = _events.receiveAsFlow()

    fun load() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                _entries.value = leaderboardRepo.weekly()
            } catch (e: HttpException) {
                // A 401 triggers sign-out instead of a snackbar; other HTTP codes are shown in the
                // message.
                if (e.code() == 401) _events.send(LeaderboardEvent.SignOut)
                else _events.send(LeaderboardEvent.ShowSnackbar("Failed to load: HTTP ${e.code()}"))
            } catch (e: Throwable) {
                _events.send(LeaderboardEvent.ShowSnackbar("Failed to load: ${e.message ?: "unknown error"}"))
            } finally {
                // Runs on success, failure or cancellation, so the loading flag does not stay set.
                _isLoading.value = false
            }
        }
    }
}
