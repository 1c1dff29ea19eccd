/*
 * Forwards a timezone string to FamilySetupViewModel.setTimezone as a one-argument function value.
 */
package com.lorroto.ui

internal class SetTimezoneAction(private val setupVm: FamilySetupViewModel) : (String) -> Unit {
  override fun invoke(timezone: String) = setupVm.setTimezone(timezone)
}
