/*
 * Decodes one required timezone string; input lacking that field fails to decode.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TimezoneResponse(val timezone: String)
