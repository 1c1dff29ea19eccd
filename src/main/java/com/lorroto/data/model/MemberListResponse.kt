/*
 * Serializable holder mapping a JSON object whose members key holds UserDto entries.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MemberListResponse(val members: List<UserDto>)
