/*
 * Serves as a DisposableEffect result that detaches the given observer from the owner's lifecycle
 * when the effect is disposed.
 */
package com.lorroto.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ListsScreenLifecycleRemoval(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
