/*
 * Adapts a per-assignment content-type function into the index-based form a lazy list expects, by
 * looking up items by position.
 */
package com.lorroto.ui

import com.lorroto.data.model.ChoreAssignmentDto

class ApprovalItemContentTypeAt(
    private val contentType: (ChoreAssignmentDto) -> Any?,
    private val items: List<ChoreAssignmentDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
