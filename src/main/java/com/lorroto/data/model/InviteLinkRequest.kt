/*
 * Serializable invite request whose fields are all optional, each defaulting to null.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class InviteLinkRequest(
    val name: String? = null,
    val role: String? = null,
    val member_id: Int? = null
)
