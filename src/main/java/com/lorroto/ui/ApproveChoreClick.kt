/*
 * A click handler that asks the view model to approve one chore assignment, passing its id and
 * chore title.
 */
package com.lorroto.ui

import com.lorroto.data.model.ChoreAssignmentDto

internal class ApproveChoreClick(
    private val vm: ParentHomeViewModel,
    private val assignment: ChoreAssignmentDto,
) : () -> Unit {
    override fun invoke() {
        vm.approveChore(assignment.id, assignment.chore_title)
    }
}
