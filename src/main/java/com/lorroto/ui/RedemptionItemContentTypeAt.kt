/*
 * Adapts a per-redemption content-type function into the index-based form a lazy list expects, by
 * looking up items by position.
 */
package com.lorroto.ui

import com.lorroto.data.model.RedemptionRequestDto

class RedemptionItemContentTypeAt(
    private val contentType: (RedemptionRequestDto) -> Any?,
    private val items: List<RedemptionRequestDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
