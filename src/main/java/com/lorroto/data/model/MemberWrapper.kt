/*
 * Serializable wrapper that nests a single UserDto under the JSON key "user".
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MemberWrapper(val user: UserDto)
