package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * A family member (or the signed-in user). id and role are required; family_id and google_email
 * may be null, and a member invited but not yet signed in is pending.
 */
@Serializable
data class UserDto(
    val id: Int,
    val username: String = "",
    val role: String,
    val family_id: Int? = null,
    val points: Int = 0,
    val google_email: String? = null,
    val pending: Boolean = false,
)
