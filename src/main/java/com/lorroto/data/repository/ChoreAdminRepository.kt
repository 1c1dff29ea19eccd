package com.lorroto.data.repository

import com.lorroto.data.model.AssignChoreRequest
import com.lorroto.data.model.ChoreAssignmentDto
import com.lorroto.data.model.ChoreDto
import com.lorroto.data.model.ChoreSettings
import com.lorroto.data.model.CreateChoreRequest
import com.lorroto.data.model.EligibilityRequest
import com.lorroto.data.model.UpdateChoreRequest
import com.lorroto.data.remote.ApiService

/** Chore definitions for parents: list, create, edit, delete, assign, and who can pick each. */
open class ChoreAdminRepository(private val api: ApiService) {

    open suspend fun listChores(): List<ChoreDto> = api.listChores().chores

    open suspend fun createChore(
        title: String,
        points: Int,
        description: String?,
        requiresProof: Boolean,
        settings: ChoreSettings,
    ): ChoreDto = api.createChore(
        CreateChoreRequest(
            title = title,
            description = description,
            points = points,
            requires_proof = requiresProof,
            frequency = settings.frequency,
            per_child = settings.perChild,
            checklist = settings.checklist,
            auto_assign = settings.autoAssign,
        ),
    ).chore

    open suspend fun updateChore(id: Int, title: String, points: Int, settings: ChoreSettings): ChoreDto =
        api.updateChore(
            id,
            UpdateChoreRequest(
                title = title,
                points = points,
                frequency = settings.frequency,
                per_child = settings.perChild,
                checklist = settings.checklist,
                auto_assign = settings.autoAssign,
            ),
        ).chore

    /** A null [childIds] lets everyone pick the chore; a list limits it to those children. */
    open suspend fun setEligibility(choreId: Int, childIds: List<Int>?): ChoreDto =
        api.setEligibility(
            choreId,
            if (childIds == null) EligibilityRequest(everyone = true) else EligibilityRequest(child_ids = childIds),
        ).chore

    open suspend fun deleteChore(id: Int) {
        api.deleteChore(id)
    }

    open suspend fun assignChore(choreId: Int, childId: Int, dueDate: String?): ChoreAssignmentDto =
        api.assignChore(choreId, AssignChoreRequest(childId, dueDate)).assignment
}
