package com.lorroto.ui

import com.lorroto.data.model.RewardDto

/** Adapts a [contentType] lambda over [items] to `(Int) -> Any?` for `LazyListScope.items`. */
class RewardItemContentTypeAt(
    private val contentType: (RewardDto) -> Any?,
    private val items: List<RewardDto>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; items with equal types may reuse compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
