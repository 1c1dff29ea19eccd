package com.lorroto.ui

import androidx.compose.runtime.MutableState

/**
 * Forwards to [listBodySubmit] with the add callback and the draft text state.
 */
internal class ListBodySubmitFunction(
    private val onAdd: (String) -> Unit,
    private val draftState: MutableState<String>,
) : () -> Unit {
    /**
     * Passes the state holder, not its value, so listBodySubmit sees the draft text current when
     * invoked.
     */
    override fun invoke() {
        listBodySubmit(onAdd, draftState)
    }
}
