/*
 * Serializable bid payload holding an amount and an optional child_id that defaults to null.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BidRequest(
    val amount: Int,
    val child_id: Int? = null,
)
