package com.lorroto.data.model

import kotlinx.serialization.Serializable

/**
 * Both fields are optional. A null field is left out of the encoded body
 * unless the format is set to encode default values.
 */
@Serializable
data class ListItemUpdateRequest(
    val done: Boolean? = null,
    val text: String? = null,
)
