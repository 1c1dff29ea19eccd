package com.lorroto.data.remote

import com.lorroto.data.model.ConfirmRequest
import com.lorroto.data.model.FamilyWrapper
import com.lorroto.data.model.InviteRequest
import com.lorroto.data.model.MemberListResponse
import com.lorroto.data.model.MemberWrapper
import com.lorroto.data.model.RenameFamilyRequest
import com.lorroto.data.model.RenameMemberRequest
import io.ktor.client.call.body
import io.ktor.http.HttpMethod

// Request functions for listing, inviting, deleting, leaving, renaming and reading
// families and members. They are sent through the shared send helper and decoded
// from the response body.
// Members used here but declared elsewhere in the class:
//   private suspend fun send(method: HttpMethod, path: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse
//   private fun HttpRequestBuilder.json(body: Any)
class KtorApi : ApiService, DeviceApi, FamilySetupApi, AgendaApi {

    /**
     * body() decodes into the declared return type.
     */
    override suspend fun listMembers(familyId: Int): MemberListResponse =
        send(HttpMethod.Get, "api/families/$familyId/members").body()

    override suspend fun inviteMember(familyId: Int, body: InviteRequest): MemberWrapper =
        send(HttpMethod.Post, "api/families/$familyId/invite") { json(body) }.body()

    /**
     * Unlike the other deletes, this DELETE carries a JSON ConfirmRequest body. The response is
     * never read, so success depends only on how send handles the status.
     */
    override suspend fun deleteFamily(familyId: Int, body: ConfirmRequest) {
        send(HttpMethod.Delete, "api/families/$familyId") { json(body) }
    }

    /**
     * The POST has no body and its response is discarded.
     */
    override suspend fun leaveFamily(familyId: Int) {
        send(HttpMethod.Post, "api/families/$familyId/leave")
    }

    override suspend fun getFamily(familyId: Int): FamilyWrapper =
        send(HttpMethod.Get, "api/families/$familyId").body()

    /**
     * Same path as getFamily and deleteFamily; only the HTTP method tells the three apart.
     */
    override suspend fun renameFamily(familyId: Int, body: RenameFamilyRequest): FamilyWrapper =
        send(HttpMethod.Patch, "api/families/$familyId") { json(body) }.body()

    override suspend fun renameMember(familyId: Int, memberId: Int, body: RenameMemberRequest): MemberWrapper =
        send(HttpMethod.Patch, "api/families/$familyId/members/$memberId") { json(body) }.body()

}
