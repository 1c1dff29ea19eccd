/*
 * Serializable payload pairing a Google email with a role, which defaults to "child" when omitted.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class InviteRequest(
    val google_email: String,
    val role: String = "child",
)
