package com.lorroto.ui.plinko

/** Phases of the plinko game UI. */
sealed class PlinkoState {
  /**
   * Idle means no drop is offered; Asking begins once the player is prompted.
   */
  object Idle : PlinkoState()

  /** Drop offered, waiting for the player. */
  object Asking : PlinkoState()

  /** Token falling along [run]. */
  data class Dropping(val run: PlinkoPhysics.Run?, val winner: Int) : PlinkoState()

  /** Token landed; [message] describes the result. */
  data class Landed(val winner: Int, val message: String) : PlinkoState()

  /** Drop failed; [message] describes why. */
  data class Failed(val message: String) : PlinkoState()
}
