package com.lorroto.ui

import com.lorroto.data.model.ChoreAssignmentDto

/**
 * Groups are ordered by child name ignoring case, but names differing only in case stay separate.
 */
fun groupActiveByChild(active: List<ChoreAssignmentDto>): List<Pair<String, List<ChoreAssignmentDto>>> =
    active.groupBy { it.child_name }
        .entries
        .sortedBy { it.key.lowercase() }
        .map { it.key to sortedByDue(it.value.sortedBy { a -> a.chore_title.lowercase() }) }
