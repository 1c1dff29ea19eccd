/*
 * Holds the family screen's state and turns its actions into repository calls. Each public action
 * launches a coroutine in viewModelScope, calls FamilyRepository, then writes the result into a
 * StateFlow or sends a one-off FamilyEvent. Every action that reaches the repository maps HTTP 401
 * to SignOut and most other failures to a snackbar message. Delete and leave share one runner,
 * which drives deleteInProgress, while load and invite drive their own busy flags.
 */
package com.lorroto.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorroto.data.model.UserDto
import com.lorroto.data.remote.HttpException
import com.lorroto.data.repository.FamilyRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class FamilyViewModel(
    private val familyRepo: FamilyRepository,
) : ViewModel() {

    private val _members = MutableStateFlow<List<UserDto>>(emptyList())
    val members: StateFlow<List<UserDto>> = _members.asStateFlow()

    private val _familyName = MutableStateFlow<String?>(null)
    val familyName: StateFlow<String?> = _familyName.asStateFlow()

    /**
     * Starts true so the screen shows loading before load() is first called.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _inviteInProgress = MutableStateFlow(false)
    val inviteInProgress: StateFlow<Boolean> = _inviteInProgress.asStateFlow()

    /**
     * receiveAsFlow hands each event to only one collector, and events sent while nobody collects
     * wait in the buffer.
     */
    private val _events = Channel<FamilyEvent>(Channel.BUFFERED)
    val events: Flow<FamilyEvent> = _events.receiveAsFlow()

    private val _deleteInProgress = MutableStateFlow(false)
    val deleteInProgress: StateFlow<Boolean> = _deleteInProgress.asStateFlow()

    fun load() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Members are set before the name, so if listMembers throws, familyName keeps its
                // old value.
                _members.value = familyRepo.listMembers()
                // Failures loading the family name are swallowed into a null value, without a snackbar.
                _familyName.value = runCatching { familyRepo.familyName() }.getOrNull()
            } catch (e: HttpException) {
                // An HTTP 401 ends the session through SignOut rather than showing an error.
                if (e.code() == 401) _events.send(FamilyEvent.SignOut)
                else _events.send(FamilyEvent.ShowSnackbar("Failed to load: HTTP ${e.code()}"))
            } catch (e: Throwable) {
                _events.send(FamilyEvent.ShowSnackbar("Failed to load: ${e.message ?: "unknown error"}"))
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun rename(name: String) {
        viewModelScope.launch {
            try {
                // Stores the name the repository returns, not the argument.
                _familyName.value = familyRepo.renameFamily(name)
                _events.send(FamilyEvent.ShowSnackbar("Family renamed"))
            } catch (e: HttpException) {
                if (e.code() == 401) _events.send(FamilyEvent.SignOut)
                else _events.send(FamilyEvent.ShowSnackbar("Couldn't rename: HTTP ${e.code()}"))
            } catch (e: Throwable) {
                _events.send(FamilyEvent.ShowSnackbar("Couldn't rename: ${e.message ?: "unknown error"}"))
            }
        }
    }

    /** Renames a household member and updates the local list in place. */
    fun renameMember(member: UserDto, name: String) {
        viewModelScope.launch {
            try {
                val updated = familyRepo.renameMember(member.id, name)
                // Swaps in only the entry whose id matches the returned member. For example, with
                // ids [1, 2] and an update for id 2, only the second entry changes. If no id
                // matches, the list stays the same.
                _members.value = _members.value.map { if (it.id == updated.id) updated else it }
                _events.send(FamilyEvent.ShowSnackbar("Renamed to ${updated.username}"))
            } catch (e: HttpException) {
                if (e.code() == 401) {
                    _events.send(FamilyEvent.SignOut)
                } else {
                    val msg = when (e.code()) {
                        409 -> "Someone in your family already has that name"
                        else -> e.serverMessage() ?: "Couldn't rename: HTTP ${e.code()}"
                    }
                    _events.send(FamilyEvent.ShowSnackbar(msg))
                }
            } catch (e: Throwable) {
                _events.send(FamilyEvent.ShowSnackbar("Couldn't rename: ${e.message ?: "unknown error"}"))
            }
        }
    }

    fun invite(email: String, role: String = "child") {
        val trimmed = email.trim()
        if (!trimmed.lowercase().endsWith("@gmail.com")) {
            // send suspends, so even this early rejection needs a coroutine.
            viewModelScope.launch { _events.send(FamilyEvent.ShowSnackbar("Please enter a Gmail address")) }
            return
        }
        viewModelScope.launch {
            _inviteInProgress.value = true
            try {
                // Only the exact role "parent" goes to inviteMember. Any other value, including
                // the default "child", calls inviteChild and never passes the role.
                val newMember = if (role == "parent") {
                    familyRepo.inviteMember(trimmed, role)
                } else {
                    familyRepo.inviteChild(trimmed)
                }
                // Appends without checking for an existing entry with the same id.
                _members.value = _members.value + newMember
                // Falls back to the typed address when the server returns no google_email.
                _events.send(FamilyEvent.ShowSnackbar("Invited ${newMember.google_email ?: trimmed}"))
            } catch (e: HttpException) {
                when (e.code()) {
                    // A server-side 400 gets the same text as the local Gmail check.
                    400 -> _events.send(FamilyEvent.ShowSnackbar("Please enter a Gmail address"))
                    401 -> _events.send(FamilyEvent.SignOut)
                    409 -> _events.send(FamilyEvent.ShowSnackbar("That email is already in use"))
                    else -> _events.send(FamilyEvent.ShowSnackbar("Invite failed: HTTP ${e.code()}"))
                }
            } catch (e: Throwable) {
                _events.send(FamilyEvent.ShowSnackbar("Invite failed: ${e.message ?: "unknown error"}"))
            } finally {
                _inviteInProgress.value = false
            }
        }
    }

    fun deleteFamily(confirmText: String) {
        // The match is exact and case-sensitive, so "delete" or "DELETE " is rejected without any
        // network call.
        if (confirmText != "DELETE") {
            viewModelScope.launch {
                _events.send(FamilyEvent.ShowSnackbar("Type DELETE to confirm"))
            }
            return
        }
        runDeletion { familyRepo.deleteFamily() }
    }

    fun leaveFamily() {
        runDeletion { familyRepo.leaveFamily() }
    }

    /**
     * Shared by deleteFamily and leaveFamily, so both report success as AccountDeleted and show
     * the same error messages.
     */
    private fun runDeletion(call: suspend () -> Unit) {
        viewModelScope.launch {
            _deleteInProgress.value = true
            try {
                call()
                _events.send(FamilyEvent.AccountDeleted)
            } catch (e: HttpException) {
                when (e.code()) {
                    401 -> _events.send(FamilyEvent.SignOut)
                    // This 409 text is shown for either call, including deleteFamily.
                    409 -> _events.send(FamilyEvent.ShowSnackbar("You're the only parent. Delete the family instead."))
                    else -> _events.send(FamilyEvent.ShowSnackbar("Delete failed: HTTP ${e.code()}"))
                }
            } catch (e: Throwable) {
                _events.send(FamilyEvent.ShowSnackbar("Delete failed: ${e.message ?: "unknown error"}"))
            } finally {
                // Runs on success and failure alike, so the flag is cleared after every attempt.
                _deleteInProgress.value = false
            }
        }
    }
}
