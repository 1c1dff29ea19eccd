/*
 * Describes a chore update that kotlinx.serialization can encode as a request body.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Only title and points are required; every other field defaults to null when omitted.
 */
@Serializable
data class UpdateChoreRequest(
    val title: String,
    val points: Int,
    val frequency: String? = null,
    val per_child: Boolean? = null,
    val checklist: List<String>? = null,
    val auto_assign: Boolean? = null
)
