/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.lorroto.ui

object RedemptionNullContentType : (Any) -> Nothing? {
    override fun invoke(index: Any) = null
}
