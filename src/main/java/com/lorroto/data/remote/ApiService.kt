/*
 * Declares every suspend call the app makes for sign-in, family membership, chores and their
 * assignments, rewards and redemptions, shared lists, points, auctions, the dashboard games and
 * the leaderboard. KtorApi implements it together with DeviceApi, FamilySetupApi and AgendaApi, so
 * each method becomes one HTTP request and returns its reply decoded into the declared type. A
 * call either returns that value or throws, and a non-success status surfaces as HttpException,
 * whose code and server message callers can inspect. Methods returning Unit report success only by
 * not throwing.
 */
package com.lorroto.data.remote

import com.lorroto.data.model.ActionRequest
import com.lorroto.data.model.AdjustPointsRequest
import com.lorroto.data.model.AdjustPointsResponse
import com.lorroto.data.model.AppleAuthRequest
import com.lorroto.data.model.AssignChoreRequest
import com.lorroto.data.model.AssignmentListResponse
import com.lorroto.data.model.AssignmentWrapper
import com.lorroto.data.model.AuctionListResponse
import com.lorroto.data.model.AuctionWrapper
import com.lorroto.data.model.BidRequest
import com.lorroto.data.model.BoardResponse
import com.lorroto.data.model.ChecklistTickRequest
import com.lorroto.data.model.ChoreListResponse
import com.lorroto.data.model.ChoreWrapper
import com.lorroto.data.model.ConfirmRequest
import com.lorroto.data.model.CreateChoreRequest
import com.lorroto.data.model.DraftOrderResponse
import com.lorroto.data.model.DraftPickRequest
import com.lorroto.data.model.EligibilityRequest
import com.lorroto.data.model.FamilyWrapper
import com.lorroto.data.model.GamesResponse
import com.lorroto.data.model.GoogleAuthRequest
import com.lorroto.data.model.InviteRequest
import com.lorroto.data.model.LeaderboardResponse
import com.lorroto.data.model.ListItemResponse
import com.lorroto.data.model.ListItemTextRequest
import com.lorroto.data.model.ListItemUpdateRequest
import com.lorroto.data.model.ListNameRequest
import com.lorroto.data.model.ListWrapper
import com.lorroto.data.model.ListsResponse
import com.lorroto.data.model.MemberListResponse
import com.lorroto.data.model.MemberWrapper
import com.lorroto.data.model.OpenAuctionRequest
import com.lorroto.data.model.PlinkoRequest
import com.lorroto.data.model.PlinkoResponse
import com.lorroto.data.model.PointHistoryResponse
import com.lorroto.data.model.RedemptionListResponse
import com.lorroto.data.model.RedemptionWrapper
import com.lorroto.data.model.RenameFamilyRequest
import com.lorroto.data.model.RenameMemberRequest
import com.lorroto.data.model.RewardListResponse
import com.lorroto.data.model.RewardRequest
import com.lorroto.data.model.RewardWrapper
import com.lorroto.data.model.SpinResponse
import com.lorroto.data.model.TokenResponse
import com.lorroto.data.model.UpdateChoreRequest
import com.lorroto.data.model.UserDto

/** Main API surface: auth, family, chores, assignments, rewards, lists and games. */
interface ApiService {
    suspend fun addListItem(listId: Int, body: ListItemTextRequest): ListItemResponse
    suspend fun adjustPoints(body: AdjustPointsRequest): AdjustPointsResponse
    /**
     * Sign-in calls use the same authenticated path as every other call, so any access token
     * already stored is still attached, and KtorApi does not save the returned TokenResponse, so
     * the caller has to.
     */
    suspend fun appleAuth(body: AppleAuthRequest): TokenResponse
    suspend fun approveAssignment(id: Int, body: ActionRequest): AssignmentWrapper
    suspend fun assignChore(id: Int, body: AssignChoreRequest): AssignmentWrapper
    suspend fun auctions(): AuctionListResponse
    suspend fun bid(auctionId: Int, body: BidRequest): AuctionWrapper
    /**
     * KtorApi discards the DELETE reply, so only an HttpException tells the caller the cancel
     * failed.
     */
    suspend fun cancelAuction(auctionId: Int)
    suspend fun clearDoneItems(listId: Int): ListWrapper
    suspend fun closeAuction(auctionId: Int): AuctionWrapper
    suspend fun completeAssignment(id: Int): AssignmentWrapper
    suspend fun createChore(body: CreateChoreRequest): ChoreWrapper
    suspend fun createList(body: ListNameRequest): ListWrapper
    suspend fun createReward(body: RewardRequest): RewardWrapper
    suspend fun dashboardBoard(): BoardResponse
    suspend fun deleteAssignment(id: Int)
    suspend fun deleteChore(id: Int)
    /**
     * Unlike the other deletes in this interface, this one sends a ConfirmRequest as the JSON body
     * of the DELETE.
     */
    suspend fun deleteFamily(familyId: Int, body: ConfirmRequest)
    suspend fun deleteList(listId: Int)
    suspend fun deleteListItem(itemId: Int)
    suspend fun deleteReward(id: Int)
    suspend fun draftOrder(): DraftOrderResponse
    suspend fun draftPick(body: DraftPickRequest): PlinkoResponse
    suspend fun games(): GamesResponse
    suspend fun getFamily(familyId: Int): FamilyWrapper
    suspend fun googleAuth(body: GoogleAuthRequest): TokenResponse
    suspend fun inviteMember(familyId: Int, body: InviteRequest): MemberWrapper
    suspend fun leaveFamily(familyId: Int)
    /**
     * A null status adds no status query parameter at all, because Ktor's parameter skips null
     * values, and a non-null string is sent unchecked.
     */
    suspend fun listAssignments(status: String?): AssignmentListResponse
    suspend fun listChores(): ChoreListResponse
    suspend fun listLists(): ListsResponse
    suspend fun listMembers(familyId: Int): MemberListResponse
    /**
     * Null handling is the same as for listAssignments: null means no status filter on the query.
     */
    suspend fun listRedemptions(status: String?): RedemptionListResponse
    suspend fun listRewards(): RewardListResponse
    suspend fun me(): UserDto
    suspend fun openAuction(body: OpenAuctionRequest): AuctionWrapper
    suspend fun plinko(body: PlinkoRequest): PlinkoResponse
    /**
     * childId is sent as child_id only when non-null, while limit is always sent, so childId =
     * null, limit = 20 gives just ?limit=20.
     */
    suspend fun pointsHistory(childId: Int?, limit: Int): PointHistoryResponse
    suspend fun redeemReward(id: Int): RedemptionWrapper
    suspend fun rejectAssignment(id: Int): AssignmentWrapper
    suspend fun renameFamily(familyId: Int, body: RenameFamilyRequest): FamilyWrapper
    suspend fun renameList(listId: Int, body: ListNameRequest): ListWrapper
    suspend fun renameMember(familyId: Int, memberId: Int, body: RenameMemberRequest): MemberWrapper
    suspend fun resolveRedemption(id: Int, body: ActionRequest): RedemptionWrapper
    suspend fun setEligibility(choreId: Int, body: EligibilityRequest): ChoreWrapper
    suspend fun spinBonusWheel(): SpinResponse
    suspend fun tickChecklistStep(id: Int, index: Int, body: ChecklistTickRequest): AssignmentWrapper
    /**
     * dueDate is the only field of a hand-built JSON body, so null goes out as an explicit
     * "due_date": null and is not dropped.
     */
    suspend fun updateAssignment(id: Int, dueDate: String?): AssignmentWrapper
    suspend fun updateChore(id: Int, body: UpdateChoreRequest): ChoreWrapper
    suspend fun updateListItem(itemId: Int, body: ListItemUpdateRequest): ListItemResponse
    suspend fun updateReward(id: Int, body: RewardRequest): RewardWrapper
    /**
     * bytes are posted as one multipart part named proof, with mimeType as that part's content
     * type and fileName in its Content-Disposition header.
     */
    suspend fun uploadProof(id: Int, bytes: ByteArray, fileName: String, mimeType: String): AssignmentWrapper
    suspend fun weeklyLeaderboard(): LeaderboardResponse
}
