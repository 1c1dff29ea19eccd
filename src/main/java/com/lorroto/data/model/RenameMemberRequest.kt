/*
 * Serializable body with one required username string; since it has no default, decoding fails
 * when it is absent.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RenameMemberRequest(
    val username: String
)
