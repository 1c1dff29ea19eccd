/*
 * A click handler that asks the view model to approve one reward redemption request, passing its
 * id and reward title.
 */
package com.lorroto.ui

import com.lorroto.data.model.RedemptionRequestDto

internal class ApproveRedemptionClick(
    private val vm: ParentHomeViewModel,
    private val redemption: RedemptionRequestDto,
) : () -> Unit {
    override fun invoke() {
        vm.approveRedemption(redemption.id, redemption.reward_title)
    }
}
