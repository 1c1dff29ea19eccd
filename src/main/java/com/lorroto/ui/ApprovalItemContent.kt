/*
 * Renders one row of a lazy list of chore assignments awaiting approval. Given a position, it
 * looks up the assignment, builds remembered approve and reject handlers that call the view model,
 * and flags the card busy while its id is in the shared in-progress set.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil3.ImageLoader

import com.lorroto.data.model.ChoreAssignmentDto

class ApprovalItemContent(
    private val items: List<ChoreAssignmentDto>,
    private val imageLoader: ImageLoader,
    private val vm: ParentHomeViewModel,
    private val inProgressIds: State<Set<Int>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val assignment = items[index]
        // Reading the State value here subscribes the row to in-progress changes, so it recomposes
        // when its id is added or removed.
        val approvalInProgressIds = inProgressIds.value
        ApprovalCard(
            assignment = assignment,
            imageLoader = imageLoader,
            onApprove = remember(vm, assignment) { ApproveChoreClick(vm, assignment) },
            onReject = remember(vm, assignment) { RejectChoreClick(vm, assignment) },
            isActionInProgress = assignment.id in approvalInProgressIds,
        )
        Spacer(Modifier.height(8.dp))
    }
}
