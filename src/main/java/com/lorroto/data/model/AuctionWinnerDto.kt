/*
 * Serializable winner record holding a required integer id and a required name.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuctionWinnerDto(val id: Int, val name: String)
