/*
 * Serializable request body whose only field is a done flag.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChecklistTickRequest(val done: Boolean)
