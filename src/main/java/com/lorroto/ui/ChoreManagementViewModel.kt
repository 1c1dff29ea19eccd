/*
 * Backs a chore-administration screen by exposing chores, children and active grownups as
 * StateFlows filled through two repositories. load() fetches everything; create, update,
 * eligibility and delete patch the in-memory chore list from each server reply instead of
 * reloading it, while assign leaves the list untouched. Every per-chore action except create adds
 * the chore id to a shared in-progress set before its request and removes it in finally, so the UI
 * can mark that row busy. Results leave as one-shot events through a buffered channel: an HTTP 401
 * becomes SignOut, and any other failure becomes a snackbar carrying the status code or exception
 * message.
 */
package com.lorroto.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorroto.data.model.ChoreDto
import com.lorroto.data.model.ChoreSettings
import com.lorroto.data.model.UserDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.ChoreAdminRepository
import com.lorroto.data.repository.FamilyRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class ChoreManagementViewModel(private val choreRepo: ChoreAdminRepository, private val familyRepo: FamilyRepository) : ViewModel() {

    /**
     * Keeps the order returned by listChores; createChore prepends, updateChore and setEligibility
     * swap the entry with the matching id, and deleteChore filters it out.
     */
    private val _chores = MutableStateFlow<List<ChoreDto>>(emptyList())
    val chores: StateFlow<List<ChoreDto>> = _chores.asStateFlow()

    /** Children of the family, as listed by the family repository. */
    private val _children = MutableStateFlow<List<UserDto>>(emptyList())
    val children: StateFlow<List<UserDto>> = _children.asStateFlow()

    /**
     * Active (not pending) grownup (`role=parent`) members of the family.
     *
     * Best-effort load: a failure to fetch the roster is swallowed and
     * leaves the list empty. We intentionally don't surface the failure
     * as a snackbar (this is a non-blocking secondary load).
     */
    private val _grownups = MutableStateFlow<List<UserDto>>(emptyList())
    val grownups: StateFlow<List<UserDto>> = _grownups.asStateFlow()

    /**
     * Starts true so the screen shows a loading state before the first load() completes; only
     * load() changes it afterwards.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _actionInProgress = MutableStateFlow<Set<Int>>(emptySet())
    val actionInProgressIds: StateFlow<Set<Int>> = _actionInProgress.asStateFlow()

    /**
     * receiveAsFlow hands each event to a single collector once and does not replay it, so a
     * snackbar or sign-out fires one time even if collection restarts.
     */
    private val _events = Channel<ChoreManagementEvent>(Channel.BUFFERED)
    val events: Flow<ChoreManagementEvent> = _events.receiveAsFlow()

    fun load() {
        viewModelScope.launch {
            // Reset on every call so a reload shows the loading state again.
            _isLoading.value = true
            try {
                _chores.value = choreRepo.listChores()
                // Runs only if listChores succeeded; when that throws, children and grownups keep
                // their previous values.
                _children.value = familyRepo.listChildren()
                // Best-effort grownups load. Separate try block swallows
                // the error so a flaky roster call doesn't take the whole
                // chore list down with it.
                _grownups.value = runCatching {
                    // A member with role "parent" but pending true is dropped, as is any member
                    // whose role is not "parent".
                    familyRepo.listMembers().filter { it.role == "parent" && !it.pending }
                }.getOrDefault(emptyList())
            } catch (e: HttpException) {
                // A 401 ends the session through SignOut instead of a message; any other code, for
                // example 500, shows "Failed to load: HTTP 500".
                if (e.code() == 401) _events.send(ChoreManagementEvent.SignOut)
                else _events.send(ChoreManagementEvent.ShowSnackbar("Failed to load: HTTP ${e.code()}"))
            } catch (e: Throwable) {
                // Covers failures that are not HttpException, falling back to "unknown error" when
                // the exception has no message.
                _events.send(ChoreManagementEvent.ShowSnackbar("Failed to load: ${e.message ?: "unknown error"}"))
            } finally { _isLoading.value = false }
        }
    }

    /**
     * The settings parameter defaults to an all-default [ChoreSettings].
     */
    fun createChore(
        title: String,
        points: Int,
        description: String?,
        requiresProof: Boolean,
        settings: ChoreSettings = ChoreSettings(),
    ) {
        // Trimming first means a title such as "   " is rejected. The snackbar needs a coroutine
        // because send suspends, and the return stops the repository call.
        val t = title.trim(); if (t.isBlank()) {
            viewModelScope.launch {
                _events.send(
                    ChoreManagementEvent.ShowSnackbar("Title required")
                )
            }; return
        }
        viewModelScope.launch {
            try {
                // Sends the trimmed title and clamps points, so -5 is stored as 0.
                val created = choreRepo.createChore(
                    t,
                    points.coerceAtLeast(0),
                    description,
                    requiresProof,
                    settings,
                )
                // Puts the created chore at the head of the list without refetching.
                _chores.value = listOf(created) + _chores.value
                _events.send(ChoreManagementEvent.ShowSnackbar("Created: ${created.title}"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(
                    ChoreManagementEvent.SignOut
                )
                else _events.send(
                    ChoreManagementEvent.ShowSnackbar(
                        "Failed to create: HTTP ${e.code()}"
                    )
                )
            } catch (e: Throwable) {
                _events.send(ChoreManagementEvent.ShowSnackbar("Failed to create: ${e.message ?: "unknown error"}"))
            }
        }
    }

    fun updateChore(id: Int, title: String, points: Int, settings: ChoreSettings) {
        val t = title.trim(); if (t.isBlank()) {
            viewModelScope.launch {
                _events.send(
                    ChoreManagementEvent.ShowSnackbar("Title required")
                )
            }; return
        }
        viewModelScope.launch {
            // The finally block removes the id on success and on failure alike, so the row never
            // stays marked busy.
            _actionInProgress.value = _actionInProgress.value + id
            try {
                // Applies the same trimming and clamping as createChore.
                val updated = choreRepo.updateChore(id, t, points.coerceAtLeast(0), settings)
                // If no chore has this id, the map leaves the list unchanged.
                _chores.value = _chores.value.map { if (it.id == id) updated else it }
                _events.send(ChoreManagementEvent.ShowSnackbar("Updated"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(
                    ChoreManagementEvent.SignOut
                )
                else _events.send(
                    ChoreManagementEvent.ShowSnackbar(
                        "Failed to update: HTTP ${e.code()}"
                    )
                )
            } catch (e: Throwable) {
                _events.send(ChoreManagementEvent.ShowSnackbar("Failed to update: ${e.message ?: "unknown error"}"))
            } finally { _actionInProgress.value = _actionInProgress.value - id }
        }
    }

    /**
     * childIds is passed to the repository exactly as given, including null.
     */
    fun setEligibility(choreId: Int, childIds: List<Int>?) {
        viewModelScope.launch {
            _actionInProgress.value = _actionInProgress.value + choreId
            try {
                val updated = choreRepo.setEligibility(choreId, childIds)
                _chores.value = _chores.value.map { if (it.id == choreId) updated else it }
                // The message uses the title from the server reply, not a locally held copy.
                _events.send(ChoreManagementEvent.ShowSnackbar("Saved who can pick ${updated.title}"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(
                    ChoreManagementEvent.SignOut
                )
                else _events.send(
                    ChoreManagementEvent.ShowSnackbar(
                        "Failed to save: HTTP ${e.code()}"
                    )
                )
            } catch (e: Throwable) {
                _events.send(ChoreManagementEvent.ShowSnackbar("Failed to save: ${e.message ?: "unknown error"}"))
            } finally { _actionInProgress.value = _actionInProgress.value - choreId }
        }
    }

    /**
     * title serves only the snackbar text; the chore is identified by id alone.
     */
    fun deleteChore(id: Int, title: String) {
        viewModelScope.launch {
            _actionInProgress.value = _actionInProgress.value + id
            try {
                choreRepo.deleteChore(id)
                // The chore is removed locally only after deleteChore returns without throwing, so
                // a failed delete leaves it visible.
                _chores.value = _chores.value.filter { it.id != id }
                _events.send(ChoreManagementEvent.ShowSnackbar("Deleted: $title"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(
                    ChoreManagementEvent.SignOut
                )
                else _events.send(
                    ChoreManagementEvent.ShowSnackbar(
                        "Failed to delete: HTTP ${e.code()}"
                    )
                )
            } catch (e: Throwable) {
                _events.send(ChoreManagementEvent.ShowSnackbar("Failed to delete: ${e.message ?: "unknown error"}"))
            } finally { _actionInProgress.value = _actionInProgress.value - id }
        }
    }

    /**
     * Busy state is keyed by the chore id, not the child, so the chore's row is marked while the
     * assignment runs; dueDate is forwarded unchanged and may be null.
     */
    fun assignChore(choreId: Int, choreTitle: String, childId: Int, childName: String, dueDate: String? = null) {
        viewModelScope.launch {
            _actionInProgress.value = _actionInProgress.value + choreId
            try {
                choreRepo.assignChore(choreId, childId, dueDate)
                // choreTitle and childName come from the caller and only build this message.
                _events.send(ChoreManagementEvent.ShowSnackbar("Assigned \"$choreTitle\" to $childName"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(
                    ChoreManagementEvent.SignOut
                )
                else _events.send(
                    ChoreManagementEvent.ShowSnackbar(
                        "Failed to assign: HTTP ${e.code()}"
                    )
                )
            } catch (e: Throwable) {
                _events.send(ChoreManagementEvent.ShowSnackbar("Failed to assign: ${e.message ?: "unknown error"}"))
            } finally { _actionInProgress.value = _actionInProgress.value - choreId }
        }
    }
}
