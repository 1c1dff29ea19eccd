package com.lorroto.ui

/** Stable key provider backed by indexed [items] and a user-supplied [key] function. */
class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Any?) -> Any {
    /**
     * Throws if index is not a Number or falls outside items.
     */
    override fun invoke(index: Any?): Any = key(items[(index as Number).toInt()])
}
