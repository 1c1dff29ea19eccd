/*
 * Wraps the remote API for chore assignments and unwraps each response into what callers need:
 * assignment lists, the child's points after approval, or the updated assignment. Methods keep no
 * state and catch nothing, so API errors reach the caller.
 */
package com.lorroto.data.repository

import com.lorroto.data.model.ActionRequest
import com.lorroto.data.model.ChecklistTickRequest
import com.lorroto.data.model.ChoreAssignmentDto
import com.lorroto.data.remote.ApiService

/** Chore assignment reads + approve/reject + checklist tick. */
open class ChoreRepository(private val api: ApiService) {
    open suspend fun listCompleted(): List<ChoreAssignmentDto> =
        api.listAssignments("completed").assignments

    /**
     * Same endpoint as listCompleted, filtered by the status string "pending".
     */
    open suspend fun listPending(): List<ChoreAssignmentDto> =
        api.listAssignments("pending").assignments

    /**
     * The points field is nullable, so null reaches the caller unchanged.
     */
    open suspend fun approve(id: Int): Int? =
        api.approveAssignment(id, ActionRequest("approve")).child_points

    open suspend fun reject(id: Int) {
        api.rejectAssignment(id)
    }

    open suspend fun tickStep(id: Int, index: Int, done: Boolean): ChoreAssignmentDto =
        api.tickChecklistStep(id, index, ChecklistTickRequest(done)).assignment

    /**
     * A null dueDate is passed on to the API as is.
     */
    open suspend fun setDueDate(id: Int, dueDate: String?): ChoreAssignmentDto =
        api.updateAssignment(id, dueDate).assignment

    open suspend fun removeAssignment(id: Int) {
        api.deleteAssignment(id)
    }

    /** Marks the assignment complete without ticking checklist steps. */
    open suspend fun markComplete(id: Int) {
        api.completeAssignment(id)
    }

    /** Uploads JPEG proof bytes as "proof.jpg". */
    open suspend fun uploadProof(id: Int, jpeg: ByteArray) {
        // File name and content type are fixed, whatever the bytes hold.
        api.uploadProof(
            id,
            jpeg,
            "proof.jpg",
            "image/jpeg",
        )
    }
}
