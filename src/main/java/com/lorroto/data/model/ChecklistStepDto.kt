/*
 * Serializable checklist step that pairs its text with a done flag.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChecklistStepDto(val text: String, val done: Boolean)
