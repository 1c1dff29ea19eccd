/*
 * Wraps FamilySetupViewModel.createJoinLink as a two-string function value, passing name then
 * role.
 */
package com.lorroto.ui

internal class CreateJoinLinkAction(private val setupVm: FamilySetupViewModel) : (String, String) -> Unit {
  override fun invoke(name: String, role: String) = setupVm.createJoinLink(name, role)
}
