/*
 * Adapts FamilySetupViewModel.addDisplay into a one-argument function value taking a name.
 */
package com.lorroto.ui

internal class AddDisplayAction(private val setupVm: FamilySetupViewModel) : (String) -> Unit {
  override fun invoke(name: String) = setupVm.addDisplay(name)
}
