/*
 * Drives the child home screen from repository calls: load fills the board, the pending and
 * waiting lists and the points balance, and each chore action then edits those flows in place.
 * Failures of the main calls become one-shot events on a buffered channel, where HTTP 401 becomes
 * a sign-out and other errors become snackbar text. The in-progress id set lets the UI mark a card
 * busy while markDone or submitWithPhoto runs for it. mapUploadError picks the wording for
 * photo-submit failures.
 */
package com.lorroto.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorroto.data.model.BoardResponse
import com.lorroto.data.model.ChoreAssignmentDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.ChoreRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * The result is nullable, so callers must supply their own fallback text.
 */
private fun serverError(e: HttpException): String? = e.serverMessage()

/**
 * HttpException is matched before IOException; any other status or throwable falls back to the
 * generic retry text.
 */
fun mapUploadError(e: Throwable): String = when (e) {
    is HttpException -> when (e.code()) {
        // A 413 whose server message contains "storage is full" shows that message as is; a 413
        // with no message or any other message gets the too-large text.
        413 -> serverError(e)
            ?.takeIf { it.contains("storage is full") }
            ?: "Photo is too large. Please retake at lower resolution."
        else -> "Upload failed. Try again."
    }
    is IOException -> "Upload failed. Check your connection."
    else           -> "Upload failed. Try again."
}

/**
 * ViewModel for the child home screen. Owns the sorted pending-chore list, the
 * completed/waiting list, the points balance, plus the per-chore actions:
 *  - [tickStep] toggles a checklist step optimistically and pushes the state
 *    through [ChoreRepository.tickStep]; rolls back on failure.
 *  - [markDone] completes a chore, pulling it from the pending list and into
 *    the waiting list.
 *  - [submitWithPhoto] uploads proof BEFORE completing, then moves the chore
 *    into the waiting list.
 */
class ChildHomeViewModel(
    private val choreRepo: ChoreRepository,
    private val loadPoints: suspend () -> Int,
    private val readPhoto: suspend (String) -> ByteArray,
    private val deleteTemp: (String) -> Unit,
    /**
     * Optional loader for the Child Board. When omitted, the board is left null.
     */
    private val loadBoard: (suspend () -> BoardResponse)? = null,
) : ViewModel() {

    /**
     * Stays null when no loader is given, and is reset to null when loading the board fails.
     */
    private val _board = MutableStateFlow<BoardResponse?>(null)
    val board: StateFlow<BoardResponse?> = _board.asStateFlow()

    /**
     * Pending chores: load replaces the whole list, tickStep edits rows in place, and
     * moveToWaiting removes rows.
     */
    private val _chores = MutableStateFlow<List<ChoreAssignmentDto>>(emptyList())
    val chores: StateFlow<List<ChoreAssignmentDto>> = _chores.asStateFlow()

    /**
     * Chores the child has completed; moveToWaiting puts a newly completed one at the head.
     */
    private val _waiting = MutableStateFlow<List<ChoreAssignmentDto>>(emptyList())
    val waiting: StateFlow<List<ChoreAssignmentDto>> = _waiting.asStateFlow()

    private val _points = MutableStateFlow(0)
    val points: StateFlow<Int> = _points.asStateFlow()

    /**
     * Starts true so the screen shows loading before the first load finishes.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Ids of chores with markDone or submitWithPhoto running; each id is added at the start and
     * removed in finally, so a failed call still clears it.
     */
    private val _actionInProgress = MutableStateFlow<Set<Int>>(emptySet())
    val actionInProgressIds: StateFlow<Set<Int>> = _actionInProgress.asStateFlow()

    /**
     * receiveAsFlow hands each event to only one collector, and events are never replayed to a
     * later collector.
     */
    private val _events = Channel<ChildHomeEvent>(Channel.BUFFERED)
    val events: Flow<ChildHomeEvent> = _events.receiveAsFlow()


    /**
     * The calls run in order, so a failure stops the rest and leaves the earlier flows already
     * updated.
     */
    fun load() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // runCatching swallows board failures so they never block the chore lists.
                loadBoard?.let { load -> _board.value = runCatching { load() }.getOrNull() }
                // If listPending throws, the waiting list and points keep their old values.
                _chores.value = sortedByDue(choreRepo.listPending())
                _waiting.value = choreRepo.listCompleted()
                _points.value = loadPoints()
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(ChildHomeEvent.SignOut)
                else _events.send(ChildHomeEvent.ShowSnackbar("Failed to load: HTTP ${e.code()}"))
            } catch (t: Throwable) {
                _events.send(ChildHomeEvent.ShowSnackbar("Failed to load: ${t.message ?: "unknown error"}"))
            } finally {
                // Cleared in finally so the spinner stops on failure as well.
                _isLoading.value = false
            }
        }
    }

    /**
     * Applies the tick at once and keeps the previous list as the rollback snapshot.
     */
    fun tickStep(id: Int, index: Int, done: Boolean) {
        val previous = _chores.value
        // Only step index of chore id changes; a null checklist stays null and an out-of-range
        // index changes nothing.
        val optimistic = previous.map { row ->
            if (row.id != id) row
            else row.copy(checklist = row.checklist?.mapIndexed { i, step ->
                if (i == index) step.copy(done = done) else step
            })
        }
        _chores.value = optimistic
        viewModelScope.launch {
            try {
                // The confirmed checklist is mapped over the current list, not the snapshot, so
                // other changes made during the request are kept.
                val confirmed = choreRepo.tickStep(id, index, done)
                // Replace only the checklist field of the affected row.
                _chores.value = _chores.value.map { row ->
                    if (row.id != id) row else row.copy(checklist = confirmed.checklist)
                }
            } catch (e: HttpException) {
                // Restores the list as it was before this tick.
                _chores.value = previous
                if (e.code() == 401) _events.send(ChildHomeEvent.SignOut)
                else _events.send(ChildHomeEvent.ShowSnackbar("Couldn't save that step. Try again."))
            } catch (t: Throwable) {
                _chores.value = previous
                _events.send(ChildHomeEvent.ShowSnackbar("Couldn't save that step. Try again."))
            }
        }
    }

    fun markDone(id: Int, title: String) {
        viewModelScope.launch {
            _actionInProgress.value = _actionInProgress.value + id
            try {
                // The row moves only after the server accepts; on failure the chore stays pending.
                choreRepo.markComplete(id)
                moveToWaiting(id)
                // refreshPoints ignores its own failures, so a points error after completion still
                // ends with the success snackbar.
                refreshPoints()
                _events.send(ChildHomeEvent.ShowSnackbar("Done! $title completed."))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(ChildHomeEvent.SignOut)
                else _events.send(ChildHomeEvent.ShowSnackbar("Couldn't mark done. Try again."))
            } catch (t: Throwable) {
                _events.send(ChildHomeEvent.ShowSnackbar("Couldn't mark done. Try again."))
            } finally {
                _actionInProgress.value = _actionInProgress.value - id
            }
        }
    }

    fun submitWithPhoto(id: Int, title: String, uri: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _actionInProgress.value = _actionInProgress.value + id
            try {
                // An IOException from reading the photo gets the connection message through
                // mapUploadError.
                val bytes = readPhoto(uri)
                // Upload BEFORE marking complete.
                choreRepo.uploadProof(id, bytes)
                // If this fails after the upload, the chore stays pending and the temp file is
                // kept.
                choreRepo.markComplete(id)
                // The temp file is deleted only when upload and completion both succeed.
                deleteTemp(uri)
                moveToWaiting(id)
                refreshPoints()
                _events.send(ChildHomeEvent.ShowSnackbar("Done! $title submitted."))
                // Called last, and only after every step succeeded.
                onSuccess()
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(ChildHomeEvent.SignOut)
                else _events.send(ChildHomeEvent.ShowSnackbar(mapUploadError(e)))
            } catch (t: Throwable) {
                _events.send(ChildHomeEvent.ShowSnackbar(mapUploadError(t)))
            } finally {
                _actionInProgress.value = _actionInProgress.value - id
            }
        }
    }

    /**
     * Does nothing if the id is not pending. Example: chore 5 is dropped from chores and put first
     * in waiting with status "completed", replacing any existing waiting row with id 5.
     */
    private fun moveToWaiting(assignmentId: Int) {
        val target = _chores.value.firstOrNull { it.id == assignmentId } ?: return
        _chores.value = _chores.value.filter { it.id != assignmentId }
        _waiting.value = listOf(target.copy(status = "completed")) +
            _waiting.value.filter { it.id != assignmentId }
    }

    private suspend fun refreshPoints() {
        // A failed reload keeps the old balance.
        runCatching { _points.value = loadPoints() }
    }
}
