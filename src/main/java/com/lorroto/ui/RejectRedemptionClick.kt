/*
 * A click handler that asks the view model to reject one reward redemption request, passing its id
 * and reward title.
 */
package com.lorroto.ui

import com.lorroto.data.model.RedemptionRequestDto

internal class RejectRedemptionClick(
    private val vm: ParentHomeViewModel,
    private val redemption: RedemptionRequestDto,
) : () -> Unit {
    override fun invoke() {
        vm.rejectRedemption(redemption.id, redemption.reward_title)
    }
}
