/*
 * A click handler that asks the view model to reject one chore assignment, passing its id and
 * chore title.
 */
package com.lorroto.ui

import com.lorroto.data.model.ChoreAssignmentDto

internal class RejectChoreClick(
    private val vm: ParentHomeViewModel,
    private val assignment: ChoreAssignmentDto,
) : () -> Unit {
    override fun invoke() {
        vm.rejectChore(assignment.id, assignment.chore_title)
    }
}
