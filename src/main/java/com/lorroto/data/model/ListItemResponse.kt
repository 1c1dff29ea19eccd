/*
 * Serializable reply holding a required list, an optional item and a duplicate flag.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ListItemResponse(
    val item: ListItemDto? = null,
    val list: FamilyListDto,
    val duplicate: Boolean = false
)
