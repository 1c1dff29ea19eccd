/*
 * Turns removal of a lifecycle observer into a Compose disposable-effect result; the class never
 * adds the observer itself, only removes it.
 */
package com.lorroto.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * [androidx.compose.runtime.DisposableEffectResult] whose `dispose` removes the
 * [LifecycleEventObserver] from the [LifecycleOwner]'s lifecycle.
 */
public class LifecycleObserverDisposable(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  /**
   * Compose calls this when the effect leaves composition or restarts with new keys.
   */
  override fun dispose() {
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
