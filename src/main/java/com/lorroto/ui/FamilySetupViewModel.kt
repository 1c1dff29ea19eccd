/*
 * Backs the family setup screens. It loads displays, calendars, calendar suggestions, games and
 * reminders from the repository into one state flow, and sends the user's setup actions back
 * through the repository. Actions go through busy, which counts the requests under way and wraps
 * run, so failures become snackbar events and a 401 becomes a sign-out event. Freshly issued links
 * go to a separate link flow that stays set until dismissLink clears it. One-off messages travel
 * on a buffered channel read with receiveAsFlow, so each event reaches only one collector.
 */
package com.lorroto.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorroto.data.model.CalendarDto
import com.lorroto.data.model.DisplayDto
import com.lorroto.data.model.UserDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.FamilySetupRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class FamilySetupViewModel(private val repo: FamilySetupRepository) : ViewModel() {

    private val _state = MutableStateFlow(FamilySetupState())
    val state: StateFlow<FamilySetupState> = _state.asStateFlow()

    // Link currently shown in the reveal sheet; null when none.
    private val _link = MutableStateFlow<SetupLink?>(null)
    val link: StateFlow<SetupLink?> = _link.asStateFlow()

    /**
     * Buffered, so sends made while nothing is collecting wait in the channel until the UI
     * collects them.
     */
    private val _events = Channel<SetupEvent>(Channel.BUFFERED)
    val events: Flow<SetupEvent> = _events.receiveAsFlow()

    fun load() {
        viewModelScope.launch {
            // Each section loads in its own silent run, so one failing request leaves that field
            // at its previous value and the rest still load, one after another. The state is read
            // after each fetch, so a save that ran meanwhile (and its busy flag) isn't written back.
            run(silent = true) { repo.displays().let { _state.value = _state.value.copy(displays = it) } }
            run(silent = true) {
                val cal = repo.calendars()
                _state.value = _state.value.copy(calendars = cal.calendars, timezone = cal.timezone)
            }
            run(silent = true) { repo.calendarSuggestions().let { _state.value = _state.value.copy(calendarSuggestions = it) } }
            run(silent = true) { repo.games().let { _state.value = _state.value.copy(games = it) } }
            run(silent = true) { repo.reminders().let { _state.value = _state.value.copy(reminders = it) } }
        }
    }

    fun dismissLink() { _link.value = null }

    // ---- Members ----

    fun createJoinLink(name: String, role: String) {
        // A blank name is rejected before any request, so the busy flag is never raised.
        if (name.isBlank()) { say("Enter their name first"); return }
        busy {
            val r = repo.joinLinkForNew(name, role)
            showJoinLink(r.member, r.url)
        }
    }

    fun joinLinkFor(member: UserDto) = busy {
        val r = repo.joinLinkFor(member.id)
        showJoinLink(member, r.url)
    }

    private suspend fun showJoinLink(member: UserDto, url: String) {
        _link.value = SetupLink(
            title = "Join link for ${member.username}",
            message = "Send this by text or email. They open it, sign in with any Google account and join as ${member.username}. It works once, for 14 days.",
            url = url,
        )
        // Sent after the link is set, so whatever reacts to this event already finds the link in
        // place.
        _events.send(SetupEvent.MembersChanged)
    }

    // ---- Displays ----

    fun addDisplay(name: String) {
        if (name.isBlank()) { say("Give the screen a name"); return }
        busy {
            val url = repo.addDisplay(name)
            _link.value = SetupLink(
                title = "Connect “${name.trim()}”",
                message = "Open this link on the screen to connect it. It's shown only once, and anyone with it can view the dashboard and run the chore draw.",
                url = url,
            )
            // The list is refetched rather than patched; if this fetch fails, the link stays shown
            // but an error snackbar still appears.
            repo.displays().let { _state.value = _state.value.copy(displays = it) }
        }
    }

    fun removeDisplay(d: DisplayDto) = busy {
        repo.removeDisplay(d.id)
        repo.displays().let { _state.value = _state.value.copy(displays = it) }
        say("Disconnected ${d.name}")
    }

    // ---- Calendar ----

    fun addCalendar(name: String, url: String, color: String, onAdded: () -> Unit) {
        if (name.isBlank() || url.isBlank()) { say("Enter a name and the iCal link"); return }
        busy {
            repo.addCalendar(name, url, color)
            val cal = repo.calendars()
            _state.value = _state.value.copy(calendars = cal.calendars, timezone = cal.timezone)
            // Runs only after both the add and the refetch succeed; any failure skips the
            // callback.
            onAdded()
        }
    }

    fun removeCalendar(c: CalendarDto) = busy {
        repo.removeCalendar(c.id)
        // Drops the calendar from the list held in state instead of refetching, which saves a
        // request after the delete succeeds.
        _state.value = _state.value.copy(calendars = _state.value.calendars.filterNot { it.id == c.id })
    }

    fun setTimezone(tz: String) = busy {
        // State keeps the time zone the server returns, while the snackbar repeats the value that
        // was asked for.
        repo.setTimezone(tz).let { _state.value = _state.value.copy(timezone = it) }
        say("Time zone set to $tz")
    }

    // ---- Games & reminders self-service ----

    fun setGame(key: String, value: Boolean) = saveGame(key, JsonPrimitive(value))
    fun setGame(key: String, value: Int) = saveGame(key, JsonPrimitive(value))
    fun setGame(key: String, value: String) = saveGame(key, JsonPrimitive(value))

    private fun saveGame(key: String, value: JsonPrimitive) = busy {
        // Only the changed key goes out, as a one-entry JSON object; the reply replaces the whole
        // settings object.
        val settings = repo.updateGameSettings(buildJsonObject { put(key, value) })
        // If games never loaded and is still null, the saved settings are not kept in state.
        _state.value.games?.let { games ->
            _state.value = _state.value.copy(games = games.copy(settings = settings))
        }
    }

    fun setReminder(key: String, value: Boolean) = saveReminder(key, JsonPrimitive(value))
    fun setReminder(key: String, value: String) = saveReminder(key, JsonPrimitive(value))

    private fun saveReminder(key: String, value: JsonPrimitive) = busy {
        val updated = repo.updateReminders(buildJsonObject { put(key, value) })
        _state.value = _state.value.copy(reminders = updated)
    }

    // ---- plumbing ----

    private fun say(message: String) {
        // A new coroutine is needed because say isn't suspending and send is.
        viewModelScope.launch {
            _events.send(SetupEvent.ShowSnackbar(message))
        }
    }

    // Requests that busy() has under way.
    private var running = 0

    /**
     * Sets busy for the whole request and clears it in finally once no other request is under way,
     * so the flag drops even after a failure. Errors here are always shown, unlike in load.
     */
    private fun busy(block: suspend () -> Unit) {
        viewModelScope.launch {
            running++
            _state.value = _state.value.copy(busy = true)
            // With two saves started, running is 2. The first to finish leaves 1 and busy stays
            // true; the second leaves 0 and busy turns false.
            try { run(silent = false, block) } finally {
                running--
                _state.value = _state.value.copy(busy = running > 0)
            }
        }
    }

    // Runs block and reports failures unless silent; a 401 always signs out.
    private suspend fun run(silent: Boolean, block: suspend () -> Unit) {
        try {
            block()
        } catch (e: HttpException) {
            // A 401 signs out even in silent runs, so the background loads in load still end an
            // expired session.
            if (e.code() == 401) {
                _events.send(SetupEvent.SignOut)
            } else if (!silent) {
                _events.send(SetupEvent.ShowSnackbar(e.serverMessage() ?: "That didn't work (HTTP ${e.code()})"))
            }
        } catch (e: Throwable) {
            if (!silent) {
                // Falls back to the no-connection text when the exception has no message.
                _events.send(SetupEvent.ShowSnackbar("That didn't work: ${e.message ?: "no connection"}"))
            }
        }
    }
}
