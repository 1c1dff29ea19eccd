package com.lorroto.data.repository

import com.lorroto.data.model.GamesResponse
import com.lorroto.data.model.SpinResponse
import com.lorroto.data.remote.ApiService

/** Repository over the games section: the overview and a bonus-wheel spin. */
open class GamesRepository(private val api: ApiService) {

    /** The games overview. */
    open suspend fun overview(): GamesResponse = api.games()

    /** Spins the bonus wheel. */
    open suspend fun spin(): SpinResponse = api.spinBonusWheel()
}
