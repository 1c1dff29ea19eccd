package com.lorroto.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.lorroto.data.model.RewardDto

/**
 * Item content for the rewards list: looks up the reward at the given index and shows a
 * [ManagedRewardCard] whose click puts that reward into [editing].
 */
class ItemContentFunction(
    private val items: List<RewardDto>,
    private val editing: MutableState<RewardDto?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var result = changed
        // Two change bits per parameter; when the caller left item's unset, ask the composer and
        // record 0b0100 for changed or 0b0010 for same.
        if (changed and 0b0110 == 0) {
            result = result or if (composer.changed(item)) 0b0100 else 0b0010
        }
        // Same for index, using the next pair: 0b00100000 changed, 0b00010000 same.
        if (changed and 0b00110000 == 0) {
            result = result or if (composer.changed(index)) 0b00100000 else 0b00010000
        }
        // Skips only when the flags mark both parameters unchanged; bit 0 is passed as the force
        // flag.
        if (composer.shouldExecute(result and 0b10010011 != 0b10010010, result and 1)) {
            if (isTraceInProgress()) traceEventStart(802480018, result, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            val reward = items[index]
            composer.startReplaceGroup(-529084762)
            sourceInformation(composer, "CN(reward)*144@6656L20,144@6630L46:ManageRewardsScreen.kt#mejzu")
            sourceInformationMarkerStart(composer, -571255773, "CC(remember):ManageRewardsScreen.kt#9igjgp")
            // Remembered click handler, recreated only when the reward instance changes.
            val changedInstance = composer.changedInstance(reward)
            var onClick = composer.rememberedValue()
            // Composer.Empty means nothing is remembered yet, as on first composition.
            if (changedInstance || onClick === Composer.Empty) {
                onClick = { editing.value = reward }
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            @Suppress("UNCHECKED_CAST")
            ManagedRewardCard(reward = reward, onClick = onClick as () -> Unit)
            // Must pair with startReplaceGroup above, or the slot table's groups go out of
            // balance.
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
