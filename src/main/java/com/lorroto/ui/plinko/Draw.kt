package com.lorroto.ui.plinko

import com.lorroto.data.model.DraftChoreDto
import kotlin.random.Random

/** Max drop targets on the peg board. */
const val MAX_BUCKETS = 12

/** Which chores this child can land on: draft chores listing the child as available, shuffled and capped at [MAX_BUCKETS]. */
fun bucketsFor(childId: Int, draft: List<DraftChoreDto>, rnd: Random = Random): List<DraftChoreDto> =
    draft.filter { childId in it.available_child_ids }.shuffled(rnd).take(MAX_BUCKETS)

/**
 * Picked-card ordering: a permutation of [count] slots in which the tapped slot holds the
 * winner and the other indices fill the remaining slots in order.
 */
fun cardOrderFor(count: Int, tapped: Int, winner: Int): List<Int> {
    // Every index except the winner, handed out in order. Tapped must lie in 0 until count, or
    // next() runs out of elements.
    val others = (0 until count).filter { it != winner }.iterator()
    // Example: count=4, tapped=1, winner=3 gives [0, 3, 1, 2].
    return (0 until count).map { slot -> if (slot == tapped) winner else others.next() }
}
