package com.lorroto.ui

import androidx.compose.runtime.MutableState

import com.lorroto.data.model.ChoreDto

/** Callback: open the draw-rules sheet for a chore. */
internal class DrawRulesAction(
    private val chore: ChoreDto,
    private val drawRulesFor: MutableState<ChoreDto?>,
) : () -> Unit {
    override fun invoke() {
        // Overwrites any chore already pending; this never resets the value to null.
        drawRulesFor.value = chore
    }
}
