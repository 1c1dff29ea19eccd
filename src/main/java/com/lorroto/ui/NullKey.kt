package com.lorroto.ui

/** Default per-item lambda that yields no value. */
object NullKey : (Any?) -> Any? {
  /**
   * Returns null for any item; fits content types, not ItemKeyAt's non-null key.
   */
  override fun invoke(item: Any?): Any? = null
}
