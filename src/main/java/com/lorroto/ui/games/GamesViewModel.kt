/*
 * Runs a games screen: load fills the games flow with the repository overview, and the wheel flow
 * lives in the spin state. A spin sets spinning, calls the repository, then stores the landing
 * segment and message as a pending result while spinning stays true. Calling landed afterwards
 * clears spinning and shows the message. Errors set an error message with spinning false and no
 * pending result.
 */
package com.lorroto.ui.games

import androidx.lifecycle.viewModelScope
import com.lorroto.data.model.GamesResponse
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.GamesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel

/** Human summary of a resolved spin. */
fun spinMessage(won: Int, given: Int): String = when {
    given == won -> "You won $won bonus points!"
    // Any positive given that differs from won is reported as a partial award.
    given > 0 -> "You won $won! $given added (weekly bonus limit reached)."
    else -> "You won $won, but you've reached this week's bonus limit."
}

/** Days of streak remaining until the next milestone (3, 7, 14, 21, 30, then every 30 days). */
fun daysToNextSpin(streak: Int): Int {
    // For example, streak 8 gives milestone 14 and returns 6, while streak 45 gives (1 + 1) * 30 =
    // 60 and returns 15.
    val nextMilestone = listOf(3, 7, 14, 21, 30).firstOrNull { it > streak }
        ?: (((streak / 30) + 1) * 30)
    return nextMilestone - streak
}

class GamesViewModel(private val repo: GamesRepository) : ViewModel() {
    private val _games = MutableStateFlow<GamesResponse?>(null)
    val games: StateFlow<GamesResponse?> = _games.asStateFlow()

    private val _spin = MutableStateFlow(SpinState())
    val spin: StateFlow<SpinState> = _spin.asStateFlow()

    fun load() {
        // Any failure is swallowed and sets games to null.
        viewModelScope.launch { _games.value = runCatching { repo.overview() }.getOrNull() }
    }

    fun openWheel() { _spin.value = SpinState(open = true) }

    fun closeWheel() { _spin.value = SpinState() }

    /** Requests a spin from the backend unless one is already running. */
    fun spin() {
        // Only the spinning flag blocks a second concurrent request.
        if (_spin.value.spinning) return
        _spin.value = SpinState(open = true, spinning = true)
        viewModelScope.launch {
            try {
                val rsp = repo.spin()
                // Spinning stays true here, so the message stays hidden until landed runs.
                _spin.value = SpinState.picked(
                    rsp.segment,
                    spinMessage(rsp.won, rsp.given),
                )
                // Apply the post-spin status, keeping the current child's name.
                rsp.status?.let { status ->
                    _games.value = _games.value?.copy(children = listOf(status.copy(
                        name = _games.value?.children?.firstOrNull()?.name)))
                }
            } catch (e: HttpException) {
                val msg = if (e.code() == 409) "No spins left. Keep your streak going to earn more!"
                          else "Couldn't spin (HTTP ${e.code()})."
                _spin.value = SpinState(open = true, error = msg)
            } catch (e: Throwable) {
                _spin.value = SpinState(open = true, error = "Couldn't spin: ${e.message ?: "network error"}")
            }
        }
    }

    /** Ends the spin and surfaces the pending result. */
    fun landed() {
        _spin.value = _spin.value.landed()
    }
}
