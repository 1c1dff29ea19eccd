/*
 * Keeps the auction screen's state in a StateFlow and loads the list from the repository. The
 * open, bid, close and cancel actions all pass through act. It marks the screen busy, runs the
 * call and turns any error into a message. It then refetches the list and clears busy in one state
 * update.
 */
package com.lorroto.ui.games

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.AuctionRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the household's auctions and runs the open, bid, close and cancel actions,
 * reporting the outcome of each as a message.
 */
class AuctionsViewModel(private val repo: AuctionRepository) : ViewModel() {

    private val _state = MutableStateFlow(AuctionsState())
    val state: StateFlow<AuctionsState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // If the load fails, the error is dropped and the current state stays as it is.
            runCatching { repo.list() }.onSuccess { res ->
                _state.value = _state.value.copy(auctions = res.auctions, enabled = res.enabled)
            }
        }
    }

    fun open(choreId: Int) = act {
        repo.open(choreId)
        "Auction started. Kids can bid now."
    }

    fun bid(auctionId: Int, amount: Int) = act {
        repo.bid(auctionId, amount)
        "Bid placed: $amount points. You can change it until it closes."
    }

    fun close(auctionId: Int) = act {
        val a = repo.close(auctionId)
        val who = a.winner?.name ?: "Someone"
        "$who won ${a.chore.title} for ${a.winning_bid} points."
    }

    fun cancel(auctionId: Int) = act {
        repo.cancel(auctionId)
        "Auction cancelled."
    }

    fun clearMessage() { _state.value = _state.value.copy(message = null) }

    /** Runs a mutating call, then refetches the list so the card reflects server state. */
    private fun act(call: suspend () -> String?) {
        // While an action is in flight, new ones are ignored, so a double tap does not send the
        // call twice.
        if (_state.value.busy) return
        _state.value = _state.value.copy(busy = true, message = null)
        viewModelScope.launch {
            val msg = try {
                call()
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation is not shown to the user as an error
                // message.
                throw e
            } catch (e: HttpException) {
                // Without a server message, a 500 reads "Something went wrong (HTTP 500)."
                e.serverMessage() ?: "Something went wrong (HTTP ${e.code()})."
            } catch (t: Throwable) {
                "Something went wrong: ${t.message ?: "network error"}"
            }
            // The list is refetched after a failure too. If that also fails, the previous auctions
            // and enabled flag are kept.
            val res = runCatching { repo.list() }.getOrNull()
            // Busy is cleared only here, after the refetch, so actions never overlap.
            _state.value = _state.value.copy(
                busy = false,
                message = msg,
                auctions = res?.auctions ?: _state.value.auctions,
                enabled = res?.enabled ?: _state.value.enabled,
            )
        }
    }
}
