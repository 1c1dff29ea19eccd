package com.lorroto.ui

import androidx.compose.runtime.MutableState

import com.lorroto.data.model.ChoreDto

/** Callback: open the edit sheet for a chore. */
internal class EditChoreAction(
    private val chore: ChoreDto,
    private val editing: MutableState<ChoreDto?>,
) : () -> Unit {
    override fun invoke() {
        // Overwrites any chore already being edited; this never resets the value to null.
        editing.value = chore
    }
}
