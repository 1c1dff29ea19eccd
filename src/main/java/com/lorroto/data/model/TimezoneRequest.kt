/*
 * Serializable body carrying one timezone string, encoded under the key timezone.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TimezoneRequest(val timezone: String)
