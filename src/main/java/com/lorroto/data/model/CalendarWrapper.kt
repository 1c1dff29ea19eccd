/*
 * Serializable envelope whose single calendar field holds a nested CalendarDto object.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable data class CalendarWrapper(val calendar: CalendarDto)
