/*
 * Serializable body with one required name string; since it has no default, decoding fails when it
 * is absent.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RenameFamilyRequest(
    val name: String
)
