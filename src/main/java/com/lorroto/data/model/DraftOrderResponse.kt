/*
 * Wraps the draft pick order as a list of BoardChildDto entries, empty when the key is absent.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DraftOrderResponse(
    val order: List<BoardChildDto> = emptyList(),
)
