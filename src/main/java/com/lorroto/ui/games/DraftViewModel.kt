package com.lorroto.ui.games

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorroto.data.model.BoardChildDto
import com.lorroto.data.model.DraftChoreDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.DashboardRepository

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Chore draft: children take turns picking chores from a shared pool.
 *
 *  The pick order and each pick go through the repository; a 409 on a pick
 *  means the chore was just taken. Availability lives in the board payload,
 *  so after every action we re-read it. */
class DraftViewModel(private val repo: DashboardRepository) : ViewModel() {

    private val _state = MutableStateFlow(DraftState())
    val state: StateFlow<DraftState> = _state.asStateFlow()

    /** Snapshot of the unclaimed pool (available_child_ids drives skipping). */
    private var draft: List<DraftChoreDto> = emptyList()

    fun reset() { _state.value = DraftState() }

    /**
     * Any requested count is clamped to 1–3 rounds.
     */
    fun setRounds(n: Int) { _state.value = _state.value.copy(rounds = n.coerceIn(1, 3)) }

    fun start() {
        // The busy flag is set before launching, so a second tap cannot start a parallel draft.
        if (_state.value.busy) return
        _state.value = _state.value.copy(busy = true, error = null)
        viewModelScope.launch {
            try {
                val serverOrder = repo.draftOrder()
                _state.value = _state.value.copy(phase = DraftPhase.SHUFFLING)
                // Shuffle animation: eight random orders ~1.1s in total,
                // then settle on the server's ordering.
                repeat(8) {
                    _state.value = _state.value.copy(order = serverOrder.shuffled())
                    delay(140)
                }
                draft = repo.board().draft_chores
                // Advancing at turn 0 skips first pickers who already have nothing available.
                _state.value = advance(
                    _state.value.copy(phase = DraftPhase.PICKING, order = serverOrder, turn = 0, busy = false)
                )
            } catch (e: Throwable) {
                // Back to SETUP, so the Shuffle button shows again and the draft can be retried.
                _state.value = _state.value.copy(phase = DraftPhase.SETUP, error = errorMessage(e, "Couldn't start the draft"), busy = false)
            }
        }
    }

    fun pick(chore: DraftChoreDto) {
        val s = _state.value
        // With no current picker there is no turn to take, so return before marking busy.
        val child = s.current ?: return
        if (s.busy) return
        _state.value = s.copy(busy = true, error = null)
        viewModelScope.launch {
            try {
                repo.pick(child.id, chore.id)
                draft = repo.board().draft_chores
                // Re-read the state after the suspending calls instead of reusing s.
                val after = _state.value
                _state.value = advance(
                    after.copy(
                        turn = after.turn + 1,
                        log = after.log + "${child.name} picked ${chore.title} (${chore.points} pts)",
                        busy = false,
                    )
                )
            } catch (e: Throwable) {
                // Refresh the pool so chores taken in the meantime drop out; keep the old one if that fails too.
                // On failure the turn is not incremented, so the same child picks again from the
                // refreshed pool.
                draft = runCatching { repo.board().draft_chores }.getOrDefault(draft)
                _state.value = advance(
                    _state.value.copy(
                        busy = false,
                        error = if (e is HttpException && e.code() == 409) "That one was just taken. Pick another."
                        else errorMessage(e, "Couldn't pick"),
                    )
                )
            }
        }
    }

    /** Skip exhausted pickers (pool empty for them), then either ask for the
     *  next choice or wrap up. */
    private fun advance(s: DraftState): DraftState {
        var cur = s
        // For example, 3 children and 2 rounds give turns 0–5. An empty order gives 0, which ends
        // the draft at once.
        val maxTurns = s.order.size * s.rounds
        // Each skip advances the turn, so the loop stops by maxTurns at the latest.
        while (cur.turn < maxTurns && choicesFor(cur.current).isEmpty()) {
            cur = cur.copy(turn = cur.turn + 1, log = cur.log + "${cur.current?.name}: nothing left to pick")
        }
        if (cur.turn >= maxTurns) return cur.copy(phase = DraftPhase.DONE, choices = emptyList())
        return cur.copy(choices = choicesFor(cur.current))
    }

    private fun choicesFor(child: BoardChildDto?): List<DraftChoreDto> =
        if (child == null) emptyList()
        else draft.filter { child.id in it.available_child_ids }

    /**
     * A message from the server wins; otherwise the prefix carries the HTTP code or exception
     * text.
     */
    private fun errorMessage(e: Throwable, prefix: String): String =
        if (e is HttpException) (e.serverMessage() ?: "$prefix (HTTP ${e.code()}).")
        else "$prefix: ${e.message ?: "network error"}"
}
