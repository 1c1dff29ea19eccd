package com.lorroto.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lorroto.data.model.ChoreDto

/** Item content for the chore list: an admin card followed by a spacer. */
class ChoreAdminItemContent(
    private val items: List<ChoreDto>,
    private val inProgress: State<Set<Int>>,
    private val assigning: MutableState<ChoreDto?>,
    private val editing: MutableState<ChoreDto?>,
    private val deleting: MutableState<ChoreDto?>,
    private val drawRulesFor: MutableState<ChoreDto?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items.
        val chore = items[index]
        // Reading inProgress.value here makes this item recompose when the in-progress set
        // changes.
        val isInProgress = inProgress.value.contains(chore.id)
        // Keyed on chore, so callbacks stay the same across recompositions and are rebuilt only
        // when the chore changes.
        val onAssign = remember(chore) { AssignChoreAction(chore, assigning) }
        val onEdit = remember(chore) { EditChoreAction(chore, editing) }
        val onDelete = remember(chore) { DeleteChoreAction(chore, deleting) }
        val onDrawRules = remember(chore) { DrawRulesAction(chore, drawRulesFor) }
        ChoreAdminCard(
            chore = chore,
            inProgress = isInProgress,
            onAssign = onAssign,
            onEdit = onEdit,
            onDelete = onDelete,
            onDrawRules = onDrawRules,
        )
        // The 8dp gap follows every card, including the last.
        Spacer(Modifier.height(8.dp))
    }
}
