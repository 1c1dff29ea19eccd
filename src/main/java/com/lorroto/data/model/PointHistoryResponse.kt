/*
 * Serializable list of point transactions, with total defaulting to zero when absent.
 */
package com.lorroto.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PointHistoryResponse(
    val transactions: List<PointTransactionDto>,
    val total: Int = 0
)
