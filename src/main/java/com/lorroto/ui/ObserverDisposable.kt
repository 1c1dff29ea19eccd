package com.lorroto.ui

class ObserverDisposable(private val owner: androidx.lifecycle.LifecycleOwner, private val observer: androidx.lifecycle.LifecycleEventObserver) : androidx.compose.runtime.DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, so the observer stops receiving lifecycle events.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
