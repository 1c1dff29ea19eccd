/*
 * Binds one member so a no-argument click handler requests that member's join link.
 */
package com.lorroto.ui

import com.lorroto.data.model.UserDto

internal class JoinLinkAction(private val setupVm: FamilySetupViewModel, private val member: UserDto) : () -> Unit {
  override fun invoke() {
    setupVm.joinLinkFor(member)
  }
}
