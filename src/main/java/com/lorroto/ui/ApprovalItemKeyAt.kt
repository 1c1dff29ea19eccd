/*
 * Turns a per-assignment string key function into an index-based key lookup; the index must lie
 * within items.
 */
package com.lorroto.ui

import com.lorroto.data.model.ChoreAssignmentDto

class ApprovalItemKeyAt(
    private val key: (ChoreAssignmentDto) -> String,
    private val items: List<ChoreAssignmentDto>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
