package com.lorroto.ui

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Draws the card and spacer for the item at index p2. The index must be within items.
 */
class ChoreItemContent(private val items: List<com.lorroto.data.model.ChoreAssignmentDto>, private val vm: ChildHomeViewModel, private val photoPicker: com.lorroto.platform.PhotoPicker, private val inProgress: androidx.compose.runtime.State<Set<Int>>, private val pendingAssignmentId: androidx.compose.runtime.MutableState<Int?>, private val pendingTitle: androidx.compose.runtime.MutableState<String?>) : @androidx.compose.runtime.Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: androidx.compose.foundation.lazy.LazyItemScope, p2: Int) {
        val dto = items[p2]
        // Reading inProgress.value makes the card recompose when the set changes.
        val busy = inProgress.value.contains(dto.id)
        ChoreCard(
            chore = dto,
            inProgress = busy,
            onMarkDone = { vm.markDone(dto.id, dto.chore_title) },
            onMarkDoneWithPhoto = { onMarkDoneWithPhoto(pendingAssignmentId, pendingTitle, photoPicker, dto) },
            onTickStep = { stepIndex, done -> vm.tickStep(dto.id, stepIndex, done) },
        )
        // The 8 dp gap follows every card, including the last.
        androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))
    }
}

/** Remembers which chore the picked photo belongs to, then opens the camera or gallery. */
internal fun onMarkDoneWithPhoto(pendingAssignmentId: androidx.compose.runtime.MutableState<Int?>, pendingTitle: androidx.compose.runtime.MutableState<String?>, photoPicker: com.lorroto.platform.PhotoPicker, chore: com.lorroto.data.model.ChoreAssignmentDto) {
    pendingAssignmentId.value = chore.id
    pendingTitle.value = chore.chore_title
    photoPicker.launch()
}
