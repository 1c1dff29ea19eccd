package com.lorroto.ui.plinko

/** The ways to run the draw. */
enum class DrawMode(val label: String, val action: String) {
    PLINKO("Plinko", "Drop!"),
    WHEEL("Wheel", "Spin!"),
    /**
     * Empty action text, since a card pick comes from tapping a slot.
     */
    CARDS("Cards", "");
}
