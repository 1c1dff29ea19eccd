package com.lorroto.ui

import androidx.compose.runtime.MutableState

import com.lorroto.data.model.ChoreDto

/** Callback: open the assign sheet for a chore. */
internal class AssignChoreAction(
    private val chore: ChoreDto,
    private val assigning: MutableState<ChoreDto?>,
) : () -> Unit {
    override fun invoke() {
        // Overwrites any chore already pending; this never resets the value to null.
        assigning.value = chore
    }
}
