/*
 * Keeps the reward list for the manage screen in state flows and changes it through the
 * repository. load replaces the whole list, while save and delete patch the cached list in place
 * once the repository call succeeds, so re-sorting is applied on every insert. Outcomes go out as
 * one-shot events on a buffered channel, and fail turns each error into either a sign-out or a
 * snackbar.
 */
package com.lorroto.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorroto.data.model.RewardDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.RewardRepository
import kotlin.comparisons.compareBy
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the manage-rewards screen. Loads existing rewards, sorted by
 * cost then title, and lets the parent create, edit, and delete them.
 */
class ManageRewardsViewModel(
    private val rewardRepo: RewardRepository,
) : ViewModel() {

    private val _rewards = MutableStateFlow<List<RewardDto>>(emptyList())
    val rewards: StateFlow<List<RewardDto>> = _rewards.asStateFlow()

    /**
     * Starts true so the screen shows loading before the first load call finishes.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving.asStateFlow()

    /**
     * The buffered channel keeps events sent while nothing collects; receiveAsFlow hands each
     * event to only one collector.
     */
    private val _events = Channel<ManageRewardsEvent>(Channel.BUFFERED)
    val events: Flow<ManageRewardsEvent> = _events.receiveAsFlow()

    /**
     * Cost ascending, ties by case-insensitive title: cost 5 "apple" comes before cost 5 "Banana",
     * and both follow cost 3.
     */
    private fun sorted(list: List<RewardDto>): List<RewardDto> =
        list.sortedWith(compareBy({ it.cost }, { it.title.lowercase() }))

    fun load() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                _rewards.value = sorted(rewardRepo.listRewards())
            } catch (e: Throwable) {
                fail(e, "Couldn't load rewards")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /** Create (null [editing]) or update a reward; on success call [onDone]
     *  and show a snackbar. */
    fun save(editing: RewardDto?, title: String, description: String, cost: Int, onDone: () -> Unit) {
        viewModelScope.launch {
            _saving.value = true
            try {
                val dto =
                    if (editing == null) rewardRepo.createReward(title, description, cost)
                    else rewardRepo.updateReward(editing.id, title, description, cost)
                // Dropping any entry with the returned id before appending makes an update replace
                // its old row and a create never duplicate one.
                _rewards.value = sorted(_rewards.value.filterNot { it.id == dto.id } + dto)
                // Runs only after the repository succeeds and before the snackbar event is sent.
                onDone()
                _events.send(
                    ManageRewardsEvent.ShowSnackbar(
                        if (editing == null) "Added ${dto.title}" else "Saved ${dto.title}",
                    )
                )
            } catch (e: Throwable) {
                fail(e, "Couldn't save")
            } finally {
                _saving.value = false
            }
        }
    }

    fun delete(reward: RewardDto) {
        viewModelScope.launch {
            try {
                rewardRepo.deleteReward(reward.id)
                // The cached list only shrinks once the server delete succeeds.
                _rewards.value = _rewards.value.filterNot { it.id == reward.id }
                _events.send(ManageRewardsEvent.ShowSnackbar("Deleted ${reward.title}"))
            } catch (e: Throwable) {
                fail(e, "Couldn't delete")
            }
        }
    }

    private suspend fun fail(e: Throwable, what: String) {
        // An HTTP 401 sends a sign-out event instead of any snackbar.
        if (e is HttpException && e.code() == 401) {
            _events.send(ManageRewardsEvent.SignOut)
        } else {
            // Falls back from server message to "HTTP code" to exception message to "unknown
            // error"; a 500 with no server message gives "Couldn't save: HTTP 500".
            val msg = (e as? HttpException)?.serverMessage()
                ?: (e as? HttpException)?.let { "HTTP ${it.code()}" }
                ?: e.message ?: "unknown error"
            _events.send(ManageRewardsEvent.ShowSnackbar("$what: $msg"))
        }
    }
}
