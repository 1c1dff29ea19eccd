/*
 * Serializable holder mapping a JSON object whose lists key holds FamilyListDto entries.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ListsResponse(val lists: List<FamilyListDto>)
