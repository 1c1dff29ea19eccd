/*
 * Click handler that records this member as the points target by storing it into the shared
 * MutableState.
 */
package com.lorroto.ui

import androidx.compose.runtime.MutableState
import com.lorroto.data.model.UserDto

internal class SetPointsForAction(private val member: UserDto, private val pointsFor: MutableState<UserDto?>) :
  () -> Unit {
    override fun invoke() {
      pointsFor.value = member
    }
}
