/*
 * Process-wide update signals shared between entry points; neither survives a process restart.
 */
package com.lorroto.update

import java.util.Collections

/**
 * Update signalling shared between the app's entry points.
 *
 * - [EXTRA_CHECK_UPDATE]: intent extra asking the app to check for an update.
 * - [forceOffer]: request that the update offer be shown.
 */
object UpdateRequests {
    const val EXTRA_CHECK_UPDATE = "check_update"

    /**
     * Volatile so a write from one thread is seen by readers on others.
     */
    @Volatile var forceOffer: Boolean = false

    /** Version codes whose update offer was dismissed; held in memory only. */
    val dismissed: MutableSet<Int> =
        Collections.synchronizedSet(mutableSetOf<Int>())
}
