package com.lorroto.data.remote

import com.lorroto.data.model.ActionRequest
import com.lorroto.data.model.AssignChoreRequest
import com.lorroto.data.model.AssignmentWrapper
import com.lorroto.data.model.ChoreWrapper
import com.lorroto.data.model.EligibilityRequest
import com.lorroto.data.model.RedemptionListResponse
import com.lorroto.data.model.RedemptionWrapper
import com.lorroto.data.model.UpdateChoreRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.http.HttpMethod

/**
 * One client backs all four interfaces.
 */
class KtorApi(private val client: HttpClient) : ApiService, DeviceApi, FamilySetupApi, AgendaApi {
    /**
     * body() deserializes the response into the declared return type, so changing the return type
     * changes what is parsed.
     */
    override suspend fun updateChore(id: Int, body: UpdateChoreRequest): ChoreWrapper =
        send(HttpMethod.Patch, "api/chores/$id") { json(body) }.body()

    override suspend fun deleteChore(id: Int) {
        // The response is never read, so nothing is deserialized and the function returns Unit.
        send(HttpMethod.Delete, "api/chores/$id")
    }

    override suspend fun assignChore(id: Int, body: AssignChoreRequest): AssignmentWrapper =
        send(HttpMethod.Post, "api/chores/$id/assign") { json(body) }.body()

    override suspend fun setEligibility(choreId: Int, body: EligibilityRequest): ChoreWrapper =
        send(HttpMethod.Put, "api/chores/$choreId/eligibility") { json(body) }.body()

    override suspend fun listRedemptions(status: String): RedemptionListResponse =
        send(HttpMethod.Get, "api/rewards/requests/") { parameter("status", status) }.body()

    override suspend fun resolveRedemption(id: Int, body: ActionRequest): RedemptionWrapper =
        send(HttpMethod.Post, "api/rewards/requests/$id/resolve") { json(body) }.body()
}
