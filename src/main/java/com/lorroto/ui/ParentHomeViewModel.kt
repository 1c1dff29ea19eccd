/*
 * Backs the parent's home screen with state flows for pending chore approvals, pending reward
 * redemptions, the parent's own active chores, the family board and the parent's id. load() fills
 * all of them in one coroutine, and the action methods each call one repository method and then
 * patch the matching list locally instead of reloading. One-off outcomes go out on a single event
 * channel: HTTP 401 becomes SignOut, and other failures become snackbar text. The
 * actionInProgressIds set marks rows whose call is still running, so the UI can disable them.
 */
package com.lorroto.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorroto.data.model.BoardResponse
import com.lorroto.data.model.ChoreAssignmentDto
import com.lorroto.data.model.RedemptionRequestDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.ChoreRepository
import com.lorroto.data.repository.DashboardRepository
import com.lorroto.data.repository.RewardRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Parent Home. Holds the pending work (chore + redemption approvals) and
 * also the parent's own active assignments for living-chore tick-off.
 */
class ParentHomeViewModel(
    private val choreRepo: ChoreRepository,
    private val rewardRepo: RewardRepository,
    private val dashboardRepo: DashboardRepository? = null,
    private val loadMyId: (suspend () -> Int)? = null,
) : ViewModel() {

    /** The parent's own user id. */
    private val _myId = MutableStateFlow<Int?>(null)
    /**
     * Stays null until load() gets a result from loadMyId; if no loader is passed in, it is never
     * set.
     */
    val myId: StateFlow<Int?> = _myId.asStateFlow()

    /** The family dashboard. Best-effort — null when it couldn't be loaded. */
    private val _board = MutableStateFlow<BoardResponse?>(null)
    /**
     * Only load() and the board refreshes after finishing or removing a chore write this.
     */
    val board: StateFlow<BoardResponse?> = _board.asStateFlow()

    /** Chores the child has marked done — waiting for the parent to verify. */
    private val _choreApprovals = MutableStateFlow<List<ChoreAssignmentDto>>(emptyList())
    val choreApprovals: StateFlow<List<ChoreAssignmentDto>> = _choreApprovals.asStateFlow()
    /**
     * Reward redemptions waiting for approval, filled by load() and trimmed locally by
     * approveRedemption and rejectRedemption.
     */
    private val _redemptions = MutableStateFlow<List<RedemptionRequestDto>>(emptyList())
    val redemptions: StateFlow<List<RedemptionRequestDto>> = _redemptions.asStateFlow()

    /** The parent's OWN currently-pending chores, whose steps can be ticked
     *  off before tapping Done. */
    private val _active = MutableStateFlow<List<ChoreAssignmentDto>>(emptyList())
    val active: StateFlow<List<ChoreAssignmentDto>> = _active.asStateFlow()

    /**
     * Starts true, so the screen shows loading before the first load() call has even started.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    /** Ids with an action in flight. */
    private val _actionInProgress = MutableStateFlow<Set<Int>>(emptySet())
    /**
     * Chore and redemption ids share this one set. A row is added before its call and removed in
     * finally, so it is released on success and on failure alike.
     */
    val actionInProgressIds: StateFlow<Set<Int>> = _actionInProgress.asStateFlow()

    /**
     * BUFFERED lets send() return without a collector until the buffer fills. receiveAsFlow hands
     * each event to just one collector, so a snackbar is never shown twice.
     */
    private val _events = Channel<ParentHomeEvent>(Channel.BUFFERED)
    val events: Flow<ParentHomeEvent> = _events.receiveAsFlow()

    /**
     * Fetches the lists in a fixed order. If one call throws, the lists after it keep their
     * previous values and the catch reports the failure.
     */
    fun load() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                _choreApprovals.value = choreRepo.listCompleted()
                _redemptions.value = rewardRepo.listPendingRedemptions()
                _active.value = choreRepo.listPending()
                // Learn our own id once.
                if (_myId.value == null && loadMyId != null) _myId.value = runCatching { loadMyId.invoke() }.getOrNull()
                // Best-effort: any failure leaves the board null.
                dashboardRepo?.let { _board.value = runCatching { it.board() }.getOrNull() }
            } catch (e: HttpException) {
                // A 401 means the session is no longer accepted, so the screen is told to sign out
                // rather than show an error.
                if (e.code() == 401) _events.send(ParentHomeEvent.SignOut)
                else _events.send(ParentHomeEvent.ShowSnackbar("Failed to load: HTTP ${e.code()}"))
            } catch (t: Throwable) {
                _events.send(ParentHomeEvent.ShowSnackbar("Failed to load: ${t.message ?: "unknown error"}"))
            } finally {
                // In finally so the spinner always clears, whether the calls succeed or fail.
                _isLoading.value = false
            }
        }
    }

    /** The parent finishing one of their own active chores. */
    fun finishMyChore(id: Int, title: String) {
        viewModelScope.launch {
            _actionInProgress.value = _actionInProgress.value + id
            try {
                choreRepo.markComplete(id)
                // The list is patched locally rather than reloaded, so there is no second network
                // call. An id that is not in the list leaves it unchanged.
                _active.value = _active.value.filter { it.id != id }
                // Refresh the board; keep the previous one if the refresh fails.
                _board.value = dashboardRepo?.let { runCatching { it.board() }.getOrNull() } ?: _board.value
                _events.send(ParentHomeEvent.ShowSnackbar("Done: $title"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(ParentHomeEvent.SignOut)
                else _events.send(ParentHomeEvent.ShowSnackbar(
                    e.serverMessage() ?: "Couldn't mark it done: HTTP ${e.code()}"
                ))
            } catch (t: Throwable) {
                _events.send(ParentHomeEvent.ShowSnackbar("Couldn't mark it done: ${t.message ?: "unknown error"}"))
            } finally {
                _actionInProgress.value = _actionInProgress.value - id
            }
        }
    }

    /** Tick off / un-tick one of the parent's OWN steps (living chores). No
     *  in-flight lock; the server's returned row replaces the local one. */
    fun tickMyStep(id: Int, index: Int, done: Boolean) {
        // Only server-side failures are caught. Even a 401 shows the generic step message here and
        // never triggers sign-out.
        viewModelScope.launch {
            try {
                val updated = choreRepo.tickStep(id, index, done)
                // Swaps in the server's row, so the step states shown are the ones the server
                // saved. If the id is not in the list, nothing changes.
                _active.value = _active.value.map { if (it.id == id) updated else it }
            } catch (t: Throwable) {
                _events.send(ParentHomeEvent.ShowSnackbar("Couldn't save that step"))
            }
        }
    }

    /** Remove a pending assignment from a child. HTTP 409 (the child already
     *  marked it done) shows a friendly message, not a generic failure. */
    fun removeAssignment(id: Int, title: String, who: String) {
        // Follows finishMyChore: lock the id, call, drop the row from the active list, refresh the
        // board while keeping the old one on failure, then release in finally.
        viewModelScope.launch {
            _actionInProgress.value = _actionInProgress.value + id
            try {
                choreRepo.removeAssignment(id)
                _active.value = _active.value.filter { it.id != id }
                _board.value = dashboardRepo?.let { runCatching { it.board() }.getOrNull() } ?: _board.value
                _events.send(ParentHomeEvent.ShowSnackbar("Removed $title from $who"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(ParentHomeEvent.SignOut)
                else _events.send(ParentHomeEvent.ShowSnackbar(
                    when (e.code()) {
                        // 409 is given its own wording that names the person; every other non-401
                        // code shows its number.
                        409 -> "$who already sent that one in"
                        else -> "Couldn't remove it: HTTP ${e.code()}"
                    }
                ))
            } catch (t: Throwable) {
                _events.send(ParentHomeEvent.ShowSnackbar("Couldn't remove it: ${t.message ?: "unknown error"}"))
            } finally {
                _actionInProgress.value = _actionInProgress.value - id
            }
        }
    }

    /** Set (or clear) one assignment's due date — null clears it. The server's
     *  returned row swaps in; the snackbar repeats the computed label. */
    fun setDueDate(id: Int, dueDate: String?) {
        // Takes no in-flight lock, so two quick calls for the same id can both run, and whichever
        // finishes last sets the row.
        viewModelScope.launch {
            try {
                val updated = choreRepo.setDueDate(id, dueDate)
                _active.value = _active.value.map { if (it.id == id) updated else it }
                // For a set date, the label comes from the server's due_date and due_status. If
                // dueLabel returns null, the text falls back to "due date saved". For example,
                // saving a date on "Dishes" shows "Dishes: " followed by that label.
                _events.send(ParentHomeEvent.ShowSnackbar(
                    if (dueDate == null) "Removed the due date for ${updated.chore_title}"
                    else "${updated.chore_title}: ${dueLabel(updated.due_date, updated.due_status) ?: "due date saved"}"
                ))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(ParentHomeEvent.SignOut)
                else _events.send(ParentHomeEvent.ShowSnackbar(
                    when (e.code()) {
                        // 409 gets a fixed sentence here, and other codes fall through to the
                        // numbered message.
                        409 -> "That chore was already sent in."
                        else -> "Failed to change the due date: HTTP ${e.code()}"
                    }
                ))
            } catch (t: Throwable) {
                _events.send(ParentHomeEvent.ShowSnackbar("Failed to change the due date: ${t.message ?: "unknown error"}"))
            }
        }
    }

    /**
     * Approving only removes the row from the approvals list; the board is not refreshed here.
     */
    fun approveChore(id: Int, title: String) {
        viewModelScope.launch {
            _actionInProgress.value = _actionInProgress.value + id
            try {
                choreRepo.approve(id)
                _choreApprovals.value = _choreApprovals.value.filter { it.id != id }
                _events.send(ParentHomeEvent.ShowSnackbar("Approved: $title"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(ParentHomeEvent.SignOut)
                else _events.send(ParentHomeEvent.ShowSnackbar("Failed to approve: HTTP ${e.code()}"))
            } catch (t: Throwable) {
                _events.send(ParentHomeEvent.ShowSnackbar("Failed to approve: ${t.message ?: "unknown error"}"))
            } finally {
                _actionInProgress.value = _actionInProgress.value - id
            }
        }
    }

    /**
     * Same flow as approveChore: lock, call, filter the row out, show a snackbar, release. Only
     * the repository call and the wording differ.
     */
    fun rejectChore(id: Int, title: String) {
        viewModelScope.launch {
            _actionInProgress.value = _actionInProgress.value + id
            try {
                choreRepo.reject(id)
                _choreApprovals.value = _choreApprovals.value.filter { it.id != id }
                _events.send(ParentHomeEvent.ShowSnackbar("Rejected: $title"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(ParentHomeEvent.SignOut)
                else _events.send(ParentHomeEvent.ShowSnackbar("Failed to reject: HTTP ${e.code()}"))
            } catch (t: Throwable) {
                _events.send(ParentHomeEvent.ShowSnackbar("Failed to reject: ${t.message ?: "unknown error"}"))
            } finally {
                _actionInProgress.value = _actionInProgress.value - id
            }
        }
    }

    /**
     * Acts on the redemptions list. Its ids share the in-flight set with chore ids, so matching
     * numbers mark both rows busy.
     */
    fun approveRedemption(id: Int, title: String) {
        viewModelScope.launch {
            _actionInProgress.value = _actionInProgress.value + id
            try {
                rewardRepo.approveRedemption(id)
                _redemptions.value = _redemptions.value.filter { it.id != id }
                _events.send(ParentHomeEvent.ShowSnackbar("Approved: $title"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(ParentHomeEvent.SignOut)
                else _events.send(ParentHomeEvent.ShowSnackbar("Failed to approve: HTTP ${e.code()}"))
            } catch (t: Throwable) {
                _events.send(ParentHomeEvent.ShowSnackbar("Failed to approve: ${t.message ?: "unknown error"}"))
            } finally {
                _actionInProgress.value = _actionInProgress.value - id
            }
        }
    }

    /**
     * Mirrors approveRedemption, but calls rejectRedemption and says "Rejected".
     */
    fun rejectRedemption(id: Int, title: String) {
        viewModelScope.launch {
            _actionInProgress.value = _actionInProgress.value + id
            try {
                rewardRepo.rejectRedemption(id)
                _redemptions.value = _redemptions.value.filter { it.id != id }
                _events.send(ParentHomeEvent.ShowSnackbar("Rejected: $title"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(ParentHomeEvent.SignOut)
                else _events.send(ParentHomeEvent.ShowSnackbar("Failed to reject: HTTP ${e.code()}"))
            } catch (t: Throwable) {
                _events.send(ParentHomeEvent.ShowSnackbar("Failed to reject: ${t.message ?: "unknown error"}"))
            } finally {
                _actionInProgress.value = _actionInProgress.value - id
            }
        }
    }
}

/**
 * Groups by exact child_name, then orders the groups case-insensitively. So "amy" and "Amy" stay
 * separate groups but sit next to each other. Each group is sorted by lowercased title before it
 * is passed to sortedByDue.
 */
fun groupActiveByChild(active: List<ChoreAssignmentDto>): List<Pair<String, List<ChoreAssignmentDto>>> =
    active.groupBy { it.child_name }
        .entries
        .sortedBy { it.key.lowercase() }
        .map { it.key to sortedByDue(it.value.sortedBy { a -> a.chore_title.lowercase() }) }
