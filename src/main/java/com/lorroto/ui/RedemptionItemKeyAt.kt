/*
 * Turns a per-redemption string key function into an index-based key lookup; the index must lie
 * within items.
 */
package com.lorroto.ui

import com.lorroto.data.model.RedemptionRequestDto

class RedemptionItemKeyAt(
    private val key: (RedemptionRequestDto) -> String,
    private val items: List<RedemptionRequestDto>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
