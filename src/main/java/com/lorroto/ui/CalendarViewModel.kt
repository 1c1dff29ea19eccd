/*
 * Loads the agenda through the injected suspend function and exposes the result, a loading flag
 * and one-shot events to the screen. load() raises the flag, stores the response, and on failure
 * sends a sign-out event for HTTP 401 or a snackbar message otherwise; finally clears the flag
 * however the call ends.
 */
package com.lorroto.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorroto.data.model.AgendaResponse
import com.lorroto.data.remote.HttpException
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * One-shot read of the agenda. [isLoading] is the in-flight guard so rapid re-entry
 * doesn't pile up calls.
 */
class CalendarViewModel(private val loadAgenda: suspend () -> AgendaResponse) : ViewModel() {
    /**
     * Stays null until the first successful load, and a failed load keeps the previous value.
     */
    private val _agenda = MutableStateFlow<AgendaResponse?>(null)
    val agenda: StateFlow<AgendaResponse?> = _agenda.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Buffered so send usually doesn't suspend; receiveAsFlow hands each event to only one
     * collector.
     */
    private val _events = Channel<CalendarEvent>(Channel.BUFFERED)
    val events: Flow<CalendarEvent> = _events.receiveAsFlow()

    fun load() {
        if (_isLoading.value) return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                _agenda.value = loadAgenda()
            } catch (e: HttpException) {
                // 401 → the request is no longer authorised; sign out instead of showing an error.
                if (e.code() == 401) {
                    _events.send(CalendarEvent.SignOut)
                } else {
                    _events.send(CalendarEvent.ShowSnackbar("Couldn't load the calendar (HTTP ${e.code()})"))
                }
            } catch (e: Throwable) {
                // Catches every other failure; a null message is shown as "no connection".
                _events.send(CalendarEvent.ShowSnackbar("Couldn't load the calendar: ${e.message ?: "no connection"}"))
            } finally {
                _isLoading.value = false
            }
        }
    }
}
