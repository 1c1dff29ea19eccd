package com.lorroto.ui

import androidx.compose.runtime.MutableState

import com.lorroto.data.model.ChoreDto

/** Callback: open the delete-confirmation dialog for a chore. */
internal class DeleteChoreAction(
    private val chore: ChoreDto,
    private val deleting: MutableState<ChoreDto?>,
) : () -> Unit {
    override fun invoke() {
        // Overwrites any chore already awaiting confirmation; this never resets the value to null.
        deleting.value = chore
    }
}
