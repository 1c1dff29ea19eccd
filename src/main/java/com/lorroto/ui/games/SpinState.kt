package com.lorroto.ui.games

/**
 * The spin result is held in [pendingResult] and only surfaced as [result]
 * once [landed] is invoked.
 */
data class SpinState(
    val open: Boolean = false,
    val spinning: Boolean = false,
    val landOn: Int? = null,
    val result: String? = null,
    val error: String? = null,
    private val pendingResult: String? = null,
) {
    /**
     * In an error or idle state pendingResult is null, so landing clears result rather than
     * showing a message.
     */
    fun landed(): SpinState = copy(spinning = false, result = pendingResult)

    companion object {
        fun picked(segment: Int, message: String) = SpinState(
            open = true, spinning = true, landOn = segment, pendingResult = message)
    }
}
