/*
 * Serializable wrapper whose single invite field carries the InviteLinkDto payload.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class InviteLinkResponse(
    val invite: InviteLinkDto
)
