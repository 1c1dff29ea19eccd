/*
 * Serializable holder that nests one FamilyListDto under a JSON key named list.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ListWrapper(val list: FamilyListDto)
