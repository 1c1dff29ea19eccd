package com.lorroto.ui

/** Content type supplier that returns null for every item. */
object NullContentType : (Any?) -> Any? {
    /**
     * Every item gets the same type, so any item composition may be reused.
     */
    override fun invoke(item: Any?): Any? = null
}
