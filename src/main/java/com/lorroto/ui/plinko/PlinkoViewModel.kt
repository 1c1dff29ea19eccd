package com.lorroto.ui.plinko

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorroto.data.model.BoardChildDto
import com.lorroto.data.model.DraftChoreDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.DashboardRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Draw-your-chore state machine: Idle → Asking (draw in flight) → Dropping(run, winner) → Landed.
 * The winner is fixed by the server BEFORE the animation; the engine only shapes the bounce path
 * (plinko) or the face-down card layout (cards).
 */
class PlinkoViewModel(private val repo: DashboardRepository) : ViewModel() {

    private val _state = MutableStateFlow<PlinkoState>(PlinkoState.Idle)
    val state: StateFlow<PlinkoState> = _state.asStateFlow()

    // The child set in start() — title and server calls use it.
    var child: BoardChildDto? = null; private set
    var tappedCard: Int? = null; private set
    var buckets: List<DraftChoreDto> = emptyList(); private set
    /** The chosen micro-game for this draw. */
    var mode: DrawMode = DrawMode.PLINKO; private set
    /** CARDS mode: the round's face-down layout, from [cardOrderFor]. */
    var cardOrder: List<Int> = emptyList(); private set

    // Pick your own launch: the start x (clamped by PlinkoPhysics) applies to the next drop only.
    private val _aimX = MutableStateFlow(PlinkoPhysics.START_X)
    val aimX: StateFlow<Float> = _aimX.asStateFlow()

    fun aim(x: Float) {
        // Aim only between rounds.
        if (_state.value == PlinkoState.Idle) _aimX.value = PlinkoPhysics.clampAim(x)
    }

    fun start(child: BoardChildDto, draft: List<DraftChoreDto>, mode: DrawMode = DrawMode.PLINKO) {
        this.child = child; this.mode = mode; buckets = bucketsFor(child.id, draft)
        cardOrder = emptyList(); tappedCard = null
        _aimX.value = PlinkoPhysics.START_X
        _state.value = PlinkoState.Idle
    }

    /** CARDS mode: the round begins by flipping one face-down card (index = position only). */
    fun pickCard(index: Int) {
        // Repeat taps during a round are ignored, so tappedCard cannot change after the draw has
        // started.
        if (_state.value != PlinkoState.Idle) return
        tappedCard = index
        drop()
    }

    fun drop() {
        val ch = child ?: return
        // Asking blocks re-entry until the draw resolves, and an empty bucket list never reaches
        // the server.
        if (_state.value != PlinkoState.Idle || buckets.isEmpty()) return
        _state.value = PlinkoState.Asking
        // Latch the aim current at drop time.
        val fromX = _aimX.value
        viewModelScope.launch {
            try {
                val winner = repo.draw(ch.id, buckets.map { it.id })
                // A winner id not found in buckets gives -1, which maps to bucket 0, so landed()
                // can still index buckets[d.winner].
                val winnerIndex = buckets.indexOfFirst { it.id == winner.id }.coerceAtLeast(0)
                // Path planning runs on Dispatchers.Default to keep the main thread free; CARDS
                // mode has no run.
                val run = if (mode == DrawMode.PLINKO) withContext(Dispatchers.Default) {
                    PlinkoPhysics.planDrop(winnerIndex, buckets.size, fromX = fromX)
                } else null
                // CARDS: build the face-down layout so the tapped card shows the winner.
                if (mode == DrawMode.CARDS) {
                    // If drop() is called without a tapped card, position 0 is used as the tapped
                    // card.
                    cardOrder = cardOrderFor(buckets.size, tappedCard ?: 0, winnerIndex)
                }
                _state.value = PlinkoState.Dropping(run, winnerIndex)
            } catch (e: HttpException) {
                _state.value = PlinkoState.Failed(
                    if (e.code() == 409) "Those chores just changed. Close and try again."
                    else "Couldn't draw a chore (HTTP ${e.code()}).",
                )
            } catch (e: Throwable) {
                _state.value = PlinkoState.Failed("Couldn't draw a chore: ${e.message ?: "network error"}")
            }
        }
    }

    /** The drop animation finished — announce the winning chore. */
    fun landed() {
        // Calls outside Dropping are ignored, so a duplicate landed() does not announce twice.
        val d = _state.value as? PlinkoState.Dropping ?: return
        val chore = buckets[d.winner]
        _state.value = PlinkoState.Landed(d.winner, "${child?.name} got ${chore.title} (${chore.points} pts)!")
    }
}
