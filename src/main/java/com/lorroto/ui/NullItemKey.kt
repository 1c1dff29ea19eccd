package com.lorroto.ui

/** Returns `null` for every item — the default content type for `LazyListScope.items`. */
object NullItemKey : (Any?) -> Any? {
    /**
     * Every item gets the same null type, so any composition can be reused for any item.
     */
    override fun invoke(item: Any?): Any? = null
}
