package com.lorroto.ui

/** Content type lookup backed by indexed [items] and a user-supplied [contentType] function. */
class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Any?) -> Any? {
    /**
     * Throws if index is not a Number or falls outside items.
     */
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
