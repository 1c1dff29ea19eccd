package com.lorroto.data.remote

import com.lorroto.data.model.ActionRequest
import com.lorroto.data.model.AssignmentListResponse
import com.lorroto.data.model.AssignmentWrapper
import com.lorroto.data.model.ChecklistTickRequest
import com.lorroto.data.model.UserDto
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.http.HttpMethod

class KtorApi : ApiService, DeviceApi, FamilySetupApi, AgendaApi {

    override suspend fun me(): UserDto = send(HttpMethod.Get, "api/auth/me").body()

    // Chores
    override suspend fun listAssignments(status: String?): AssignmentListResponse =
        send(HttpMethod.Get, "api/chores/assignments/") {
            // Ktor's parameter() skips null values, so a null status sends the request with no
            // status query parameter at all instead of an empty one.
            parameter("status", status)
        }.body()

    override suspend fun completeAssignment(id: Int): AssignmentWrapper =
        send(HttpMethod.Post, "api/chores/assignments/$id/complete").body()

    /**
     * The assignment id and the step index both go into the path; only the tick request is sent as
     * the JSON body.
     */
    override suspend fun tickChecklistStep(id: Int, index: Int, body: ChecklistTickRequest): AssignmentWrapper =
        send(HttpMethod.Put, "api/chores/assignments/$id/checklist/$index") { json(body) }.body()

    override suspend fun approveAssignment(id: Int, body: ActionRequest): AssignmentWrapper =
        send(HttpMethod.Post, "api/chores/assignments/$id/approve") { json(body) }.body()

    override suspend fun rejectAssignment(id: Int): AssignmentWrapper =
        send(HttpMethod.Post, "api/chores/assignments/$id/reject").body()

}
