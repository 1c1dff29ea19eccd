/*
 * Zero-argument callback that forwards each call to GamesViewModel.openWheel.
 */
package com.lorroto.ui

import com.lorroto.ui.games.GamesViewModel

internal class OpenWheelAction(private val viewModel: GamesViewModel) : () -> Unit {
    override fun invoke() = viewModel.openWheel()
}
