/*
 * Click handler that marks this member as the one being renamed by writing it into the shared
 * MutableState.
 */
package com.lorroto.ui

import androidx.compose.runtime.MutableState
import com.lorroto.data.model.UserDto

internal class StartRenameAction(private val member: UserDto, private val renamingMember: MutableState<UserDto?>) :
  () -> Unit {
    override fun invoke() {
      renamingMember.value = member
    }
}
