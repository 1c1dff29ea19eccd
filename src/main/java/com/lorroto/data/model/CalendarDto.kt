/*
 * Serializable calendar record: id and name are required, while a missing url or color falls back
 * to its default.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CalendarDto(val id: Int, val name: String, val url: String = "", val color: String = "#2E9E44")
