/*
 * Serializable list item; omitted list_id, done and added_by decode to their defaults.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ListItemDto(
    val id: Int,
    val list_id: Int = 0,
    val text: String,
    val done: Boolean = false,
    val added_by: String? = null
)
