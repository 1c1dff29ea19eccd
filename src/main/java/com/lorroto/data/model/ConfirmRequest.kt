/*
 * Serializable model carrying a single confirm string through kotlinx.serialization encoding and
 * decoding.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmRequest(val confirm: String)
