package com.lorroto.data.remote

import com.lorroto.data.model.AssignmentWrapper
import com.lorroto.data.model.ChoreListResponse
import com.lorroto.data.model.ChoreWrapper
import com.lorroto.data.model.CreateChoreRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import io.ktor.http.contentType
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class KtorApi(
    private val client: HttpClient,
    private val baseUrl: String,
) : ApiService, DeviceApi, FamilySetupApi, AgendaApi {

    override suspend fun uploadProof(
        id: Int,
        bytes: ByteArray,
        fileName: String,
        mimeType: String,
    ): AssignmentWrapper {
        val response = authed { token ->
            client.preparePost {
                // The path is appended to baseUrl with no separator, so baseUrl must end with "/".
                url("${baseUrl}api/chores/assignments/$id/proof")
                // No Authorization header is sent when authed supplies a null token.
                if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
                setBody(
                    MultiPartFormDataContent(
                        formData {
                            append(
                                "proof",
                                bytes,
                                Headers.build {
                                    append(HttpHeaders.ContentType, mimeType)
                                    // The part name comes from the "proof" key; this header only
                                    // adds the file name to that part.
                                    append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                                },
                            )
                        },
                    ),
                )
            }.execute()
        }
        return response.body()
    }

    override suspend fun updateAssignment(id: Int, dueDate: String?): AssignmentWrapper =
        send(HttpMethod.Patch, "api/chores/assignments/$id") {
            // The JSON body is built by hand so that a null due date is sent
            // as an explicit JSON null.
            setBody(
                TextContent(
                    buildJsonObject {
                        // A non-null date goes as a JSON string, so "x" gives {"due_date":"x"} and
                        // null gives {"due_date":null}.
                        put("due_date", dueDate?.let(::JsonPrimitive) ?: JsonNull)
                    }.toString(),
                    ContentType.Application.Json,
                ),
            )
        }.body()

    override suspend fun deleteAssignment(id: Int) {
        // The response body is not read.
        send(HttpMethod.Delete, "api/chores/assignments/$id")
    }

    override suspend fun listChores(): ChoreListResponse =
        send(HttpMethod.Get, "api/chores/").body()

    override suspend fun createChore(body: CreateChoreRequest): ChoreWrapper =
        send(HttpMethod.Post, "api/chores/") {
            // The JSON content type makes the client serialize body as JSON rather than send it
            // raw.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
}
