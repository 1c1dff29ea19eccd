/*
 * Serializable holder nesting one ChoreDto under its chore property for kotlinx.serialization.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChoreWrapper(val chore: ChoreDto)
