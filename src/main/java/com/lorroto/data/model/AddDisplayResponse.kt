/*
 * Serializable holder that pairs a DisplayDto with a token string.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AddDisplayResponse(
    val display: DisplayDto,
    val token: String,
)
