/*
 * Carries one action string, which @Serializable lets kotlinx.serialization encode and decode.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ActionRequest(
    val action: String
)
