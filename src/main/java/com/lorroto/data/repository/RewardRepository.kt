/*
 * Wraps ApiService for rewards and redemption requests: each method makes one suspend API call and
 * unwraps the response field that callers need.
 */
package com.lorroto.data.repository

import com.lorroto.data.model.ActionRequest
import com.lorroto.data.model.RedemptionRequestDto
import com.lorroto.data.model.RewardDto
import com.lorroto.data.model.RewardRequest
import com.lorroto.data.remote.ApiService

open class RewardRepository(private val api: ApiService) {

    open suspend fun listRewards(): List<RewardDto> = api.listRewards().rewards

    open suspend fun redeem(rewardId: Int) { api.redeemReward(rewardId) }

    /**
     * Title and description are trimmed before sending, here and in updateReward; cost passes
     * through unchanged.
     */
    open suspend fun createReward(title: String, description: String, cost: Int): RewardDto =
        api.createReward(RewardRequest(title.trim(), description.trim(), cost)).reward

    open suspend fun updateReward(id: Int, title: String, description: String, cost: Int): RewardDto =
        api.updateReward(id, RewardRequest(title.trim(), description.trim(), cost)).reward

    open suspend fun deleteReward(id: Int) { api.deleteReward(id) }

    /**
     * Asks the API only for requests whose status is "pending".
     */
    open suspend fun listPendingRedemptions(): List<RedemptionRequestDto> =
        api.listRedemptions("pending").requests

    /**
     * Returns the response's child_points field, which can be null.
     */
    open suspend fun approveRedemption(id: Int): Int? =
        api.resolveRedemption(id, ActionRequest("approve")).child_points

    open suspend fun rejectRedemption(id: Int) { api.resolveRedemption(id, ActionRequest("reject")) }
}
