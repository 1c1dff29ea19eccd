/*
 * Wraps the remote API for the signed-in user's family. Each operation first fetches the current
 * user to learn the family id, then makes the family-scoped call and unwraps the response to a
 * user, a member list or a name. So every operation makes two requests, and each throws if the
 * user has no family.
 */
package com.lorroto.data.repository

import com.lorroto.data.model.ConfirmRequest
import com.lorroto.data.model.FamilyWrapper
import com.lorroto.data.model.InviteRequest
import com.lorroto.data.model.MemberListResponse
import com.lorroto.data.model.MemberWrapper
import com.lorroto.data.model.RenameFamilyRequest
import com.lorroto.data.model.RenameMemberRequest
import com.lorroto.data.model.UserDto
import com.lorroto.data.remote.ApiService

open class FamilyRepository(private val api: ApiService) {

    /**
     * Calls api.me() on every use, so the id is never cached; a null family_id throws
     * IllegalArgumentException.
     */
    private suspend fun familyId(): Int = requireNotNull(api.me().family_id) {
        "Current user has no family_id"
    }

    open suspend fun listMembers(): List<UserDto> =
        api.listMembers(familyId()).members

    /** Active (non-pending) child members. */
    open suspend fun listChildren(): List<UserDto> =
        listMembers().filter { it.role == "child" && !it.pending }

    /** Invite a child by email. */
    open suspend fun inviteChild(googleEmail: String): UserDto =
        inviteMember(googleEmail, "child")

    open suspend fun inviteMember(googleEmail: String, role: String): UserDto =
        api.inviteMember(
            familyId(),
            InviteRequest(google_email = googleEmail.trim().lowercase(), role = role)
        ).user

    open suspend fun deleteFamily() {
        // The literal "DELETE" is sent as the confirmation.
        api.deleteFamily(familyId(), ConfirmRequest("DELETE"))
    }

    /** Remove myself from the current family. */
    open suspend fun leaveFamily() {
        api.leaveFamily(familyId())
    }

    /**
     * The name is trimmed before sending, and the result is the user the server returns.
     */
    open suspend fun renameMember(memberId: Int, name: String): UserDto =
        api.renameMember(familyId(), memberId, RenameMemberRequest(name.trim())).user

    /** Get the family's display name. */
    open suspend fun familyName(): String =
        api.getFamily(familyId()).family.name

    /**
     * The returned name is the server's, not the trimmed input.
     */
    open suspend fun renameFamily(name: String): String =
        api.renameFamily(familyId(), RenameFamilyRequest(name.trim())).family.name
}
