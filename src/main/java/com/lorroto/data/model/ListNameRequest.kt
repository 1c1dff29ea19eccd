/*
 * Serializable wrapper with one required name string; decoding fails when the name field is
 * absent.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ListNameRequest(val name: String)
