/*
 * Serializable envelope whose one required field holds a single AuctionDto.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuctionWrapper(val auction: AuctionDto)
