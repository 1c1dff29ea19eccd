/*
 * Serializable request body carrying optional child ids and an everyone flag, both null by
 * default.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EligibilityRequest(
    val child_ids: List<Int>? = null,
    val everyone: Boolean? = null,
)
