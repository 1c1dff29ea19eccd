package com.lorroto.ui

import com.lorroto.data.model.RewardDto

/** Adapts a [key] lambda over [items] to `(Int) -> Any` for `LazyListScope.items`. */
class RewardItemKeyAt(
    private val key: (RewardDto) -> Any,
    private val items: List<RewardDto>,
) : (Int) -> Any {
    /**
     * Index must lie within items; keys must be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
