package com.lorroto.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Returned from a DisposableEffect so leaving composition detaches the observer from the
 * lifecycle.
 */
class ObserverDisposable(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
