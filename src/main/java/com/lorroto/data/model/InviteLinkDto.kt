/*
 * Serializable invite link; expires_at may be missing from the input and then decodes as null.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class InviteLinkDto(
    val url: String,
    val expires_at: String? = null,
    val member: UserDto
)
