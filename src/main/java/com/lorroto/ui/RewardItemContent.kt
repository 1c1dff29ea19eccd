package com.lorroto.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lorroto.data.model.RewardDto

/**
 * Item content for the rewards list: looks up the reward at the given index and shows a
 * [ManagedRewardCard] whose click puts that reward into [editing].
 */
class RewardItemContent(
    private val items: List<RewardDto>,
    private val editing: MutableState<RewardDto?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val reward = items[index]
        // Remembered click handler, recreated only when the reward instance changes.
        val onClick = remember(reward) { { editing.value = reward } }
        ManagedRewardCard(reward = reward, onClick = onClick)
    }
}
