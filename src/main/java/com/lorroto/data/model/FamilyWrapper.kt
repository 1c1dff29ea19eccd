/*
 * Serializable holder that nests one FamilyDto under the key family.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable data class FamilyWrapper(val family: FamilyDto)
