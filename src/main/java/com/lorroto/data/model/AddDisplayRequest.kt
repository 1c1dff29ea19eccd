/*
 * Carries one name string, which @Serializable lets kotlinx.serialization encode and decode.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AddDisplayRequest(
    val name: String
)
