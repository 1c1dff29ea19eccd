/*
 * Request body with a required id_token; family_code defaults to null when omitted.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AppleAuthRequest(
    val id_token: String,
    val family_code: String? = null,
)
