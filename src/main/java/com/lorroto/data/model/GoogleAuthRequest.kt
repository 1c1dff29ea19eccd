package com.lorroto.data.model

import kotlinx.serialization.Serializable

// --- Request bodies ---

@Serializable
data class GoogleAuthRequest(
    val id_token: String,
    val family_code: String? = null,
)
