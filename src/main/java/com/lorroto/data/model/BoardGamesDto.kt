/*
 * Serializable game toggles that all default to true; drawModes turns them into the offered
 * DrawMode values.
 */
package com.lorroto.data.model

import com.lorroto.ui.plinko.DrawMode
import kotlinx.serialization.Serializable

@Serializable
data class BoardGamesDto(
    val chore_wheel: Boolean = true,
    val mystery_cards: Boolean = true,
    val draft_order: Boolean = true,
    val auction: Boolean = true,
) {
    fun drawModes(): List<DrawMode> = buildList {
        // PLINKO is added unconditionally and first, so the list is never empty.
        add(DrawMode.PLINKO)
        if (chore_wheel) add(DrawMode.WHEEL)
        if (mystery_cards) add(DrawMode.CARDS)
    }
}
