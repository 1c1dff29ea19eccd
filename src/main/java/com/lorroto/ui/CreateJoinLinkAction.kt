package com.lorroto.ui

/**
 * Passes both strings to createJoinLink unchanged, in the order received.
 */
internal class CreateJoinLinkAction(private val setupVm: FamilySetupViewModel) : (String, String) -> Unit {
  override fun invoke(p1: String, p2: String) = setupVm.createJoinLink(p1, p2)
}
