/*
 * Serializable wrapper with one required, non-null text string and no default value.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ListItemTextRequest(val text: String)
