/*
 * Renders one row of a lazy list of pending reward redemptions. Given a position, it looks up the
 * request, builds approve and reject handlers for it, and flags the card busy while the request id
 * is in the shared in-progress set.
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

import com.lorroto.data.model.RedemptionRequestDto

class RedemptionItemContent(
    private val items: List<RedemptionRequestDto>,
    private val vm: ParentHomeViewModel,
    private val inProgressIds: State<Set<Int>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val redemption = items[index]
        val approvalInProgressIds = inProgressIds.value
        RedemptionCard(
            redemption = redemption,
            onApprove = remember(vm, redemption) { ApproveRedemptionClick(vm, redemption) },
            onReject = remember(vm, redemption) { RejectRedemptionClick(vm, redemption) },
            isActionInProgress = redemption.id in approvalInProgressIds,
        )
        Spacer(Modifier.height(8.dp))
    }
}
