package com.lorroto.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Removes [observer] from [lifecycleOwner]'s lifecycle when the effect is disposed. */
class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Returned from DisposableEffect, this detaches the observer when the effect leaves
     * composition or restarts.
     */
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
