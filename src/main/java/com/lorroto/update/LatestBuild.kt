/*
 * One build entry from the update manifest; the defaults let JSON with missing keys still decode.
 */
package com.lorroto.update

import kotlinx.serialization.Serializable

@Serializable
data class LatestBuild(
    val version_code: Int = 0,
    val version_name: String = "",
    val size: Long? = null,
    val sha256: String? = null,
    val url: String = "",
)
