package com.lorroto.ui.games

/** The draft's progress. */
enum class DraftPhase { SETUP, SHUFFLING, PICKING, DONE }
