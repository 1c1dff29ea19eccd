/*
 * Serializable token payload: only access_token is required; refresh_token and user default to
 * null when absent.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(
    val access_token: String,
    val refresh_token: String? = null,
    val user: UserDto? = null,
)
