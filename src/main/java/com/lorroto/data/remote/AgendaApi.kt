package com.lorroto.data.remote

import com.lorroto.data.model.AgendaResponse

/**
 * Agenda call, kept apart from [ApiService].
 */
interface AgendaApi {
    /**
     * Fetches the agenda for a window of [days] days.
     */
    suspend fun agenda(days: Int): AgendaResponse
}
