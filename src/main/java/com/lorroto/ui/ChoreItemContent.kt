/*
 * Renders one row of the lazy chore list: it looks up the chore by index, marks the card busy when
 * its id is in the in-progress set, and wires the card's callbacks to ChildHomeViewModel actions.
 * The photo path does not submit anything; it stores the chore id and title in shared state and
 * opens the picker, leaving them for the code that handles the picked photo.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorroto.data.model.ChoreAssignmentDto
import com.lorroto.platform.PhotoPicker

/**
 * Draws the card and spacer for the item at [index]. The index must be within items.
 */
class ChoreItemContent(private val items: List<ChoreAssignmentDto>, private val vm: ChildHomeViewModel, private val photoPicker: PhotoPicker, private val inProgress: State<Set<Int>>, private val pendingAssignmentId: MutableState<Int?>, private val pendingTitle: MutableState<String?>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val dto = items[index]
        // Reading the State value here makes the row recompose when the in-progress set changes.
        val busy = inProgress.value.contains(dto.id)
        ChoreCard(
            chore = dto,
            inProgress = busy,
            onMarkDone = { vm.markDone(dto.id, dto.chore_title) },
            onMarkDoneWithPhoto = { onMarkDoneWithPhoto(pendingAssignmentId, pendingTitle, photoPicker, dto) },
            onTickStep = { stepIndex, done -> vm.tickStep(dto.id, stepIndex, done) },
        )
        // Adds an 8dp gap after every card, including the last.
        Spacer(modifier = Modifier.height(8.dp))
    }
}

/** Remembers which chore the picked photo belongs to, then opens the camera or gallery. */
internal fun onMarkDoneWithPhoto(pendingAssignmentId: MutableState<Int?>, pendingTitle: MutableState<String?>, photoPicker: PhotoPicker, chore: ChoreAssignmentDto) {
    // Both values are set before the picker opens, so they are in place when its result comes
    // back.
    pendingAssignmentId.value = chore.id
    pendingTitle.value = chore.chore_title
    photoPicker.launch()
}
