/*
 * Serializable body carrying one chore id, encoded under the snake_case key "chore_id".
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OpenAuctionRequest(val chore_id: Int)
