package com.lorroto.ui

/**
 * Yields null for every item, including a null item.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
