package com.lorroto.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorroto.data.model.RewardDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.RewardRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Screen-level state owner for the rewards screen: the reward list,
 * the point balance, loading and per-reward action state, and
 * one-shot UI events.
 */
class RewardsViewModel(
    private val rewardRepo: RewardRepository,
    /** Loads the current point balance. */
    private val loadPoints: suspend () -> Int,
) : ViewModel() {

    private val _rewards = MutableStateFlow<List<RewardDto>>(emptyList())
    val rewards: StateFlow<List<RewardDto>> = _rewards.asStateFlow()

    /**
     * The balance reads 0 until the first successful load.
     */
    private val _points = MutableStateFlow(0)
    val points: StateFlow<Int> = _points.asStateFlow()

    /**
     * Starts `true` so the very first composition shows the spinner
     * instead of an empty list. Only set `false` from load()'s own
     * `finally`, i.e. once the fetch has completed.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _actionInProgress = MutableStateFlow<Set<Int>>(emptySet())
    val actionInProgressIds: StateFlow<Set<Int>> = _actionInProgress.asStateFlow()

    // Buffered channel of one-shot events, each delivered to a single collector.
    private val _events = Channel<RewardsEvent>(Channel.BUFFERED)
    val events: Flow<RewardsEvent> = _events.receiveAsFlow()

    fun load() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Rewards are assigned before the balance is fetched. If loadPoints() throws, the
                // new list is kept while points still show the previous value.
                _rewards.value = rewardRepo.listRewards()
                // This runs only after listRewards() succeeds, so a list failure leaves the
                // balance untouched.
                _points.value = loadPoints()
            } catch (e: HttpException) {
                // A stale-token 401 on load asks the app to run its
                // normal sign-out path instead of dead-ending on an
                // inline error.
                if (e.code() == 401) {
                    // A 401 sends SignOut and no snackbar, so the user sees a single outcome.
                    _events.send(RewardsEvent.SignOut)
                } else {
                    _events.send(
                        RewardsEvent.ShowSnackbar("Failed to load: HTTP ${e.code()}"),
                    )
                }
            } catch (e: Throwable) {
                _events.send(
                    RewardsEvent.ShowSnackbar(
                        "Failed to load: ${e.message ?: "unknown error"}",
                    ),
                )
            } finally {
                // This runs on success, on either failure path and on cancellation, so the spinner
                // never stays up after the coroutine ends.
                _isLoading.value = false
            }
        }
    }

    fun redeem(reward: RewardDto) {
        viewModelScope.launch {
            // The id stays in the set for the whole request, and the `finally` below removes it on
            // every outcome, including a 401 sign-out.
            _actionInProgress.value = _actionInProgress.value + reward.id
            try {
                rewardRepo.redeem(reward.id)
                _events.send(RewardsEvent.ShowSnackbar("Requested: ${reward.title}"))
            } catch (e: HttpException) {
                // A 401 means the session has expired — hand off to
                // the normal forced sign-out so the user gets one
                // clear bounce back to sign-in instead of a buried
                // inline error.
                if (e.code() == 401) {
                    _events.send(RewardsEvent.SignOut)
                } else {
                    _events.send(RewardsEvent.ShowSnackbar(mapRedeemError(e)))
                }
            } catch (e: Throwable) {
                _events.send(RewardsEvent.ShowSnackbar(mapRedeemError(e)))
            } finally {
                // Only this reward's id is removed; ids from other in-flight redeems stay in the
                // set.
                _actionInProgress.value = _actionInProgress.value - reward.id
            }
        }
    }
}

/**
 * Plain-language message for each redeem failure. 400 means not
 * enough points, 409 a duplicate request; anything else gets a
 * generic retry message.
 */
internal fun mapRedeemError(e: Throwable): String = when (e) {
    is HttpException -> when (e.code()) {
        400 -> "Not enough points yet."
        409 -> "You've already requested this reward."
        else -> "Couldn't redeem. Try again."
    }
    else -> "Couldn't redeem. Try again."
}
