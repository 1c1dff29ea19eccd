package com.lorroto.ui.games

import com.lorroto.data.model.BoardChildDto
import com.lorroto.data.model.DraftChoreDto

data class DraftState(
    val phase: DraftPhase = DraftPhase.SETUP,
    val rounds: Int = 1,
    /** Children in initial pick order; the shuffle animation reorders this. */
    val order: List<BoardChildDto> = emptyList(),
    /** Global turn counter; current picker = order[turn % order.size]. */
    val turn: Int = 0,
    val choices: List<DraftChoreDto> = emptyList(),
    val log: List<String> = emptyList(),
    val busy: Boolean = false,
    val error: String? = null,
) {
    /**
     * Coercing the divisor to 1 keeps an empty order from dividing by zero; getOrNull then yields
     * null.
     */
    val current: BoardChildDto? get() = order.getOrNull(turn % order.size.coerceAtLeast(1))
    /**
     * With 3 children, turn 4 is round 2.
     */
    val round: Int get() = if (order.isEmpty()) 1 else (turn / order.size) + 1
}
