/*
 * Renders one lazy-list row for a family member by looking up the UserDto at the given index,
 * building remembered click handlers for it, and passing them to MemberCard, followed by an 8 dp
 * gap.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorroto.data.model.UserDto

class MemberItemContent(
  private val items: List<UserDto>,
  private val setupVm: FamilySetupViewModel,
  private val pointsFor: MutableState<UserDto?>,
  private val renamingMember: MutableState<UserDto?>,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val dto = items[index]
    // Each handler is remembered against the values it captures, so it is rebuilt only when dto,
    // or setupVm for the join link, changes.
    val onSetPointsFor = remember(dto) { SetPointsForAction(dto, pointsFor) }
    val onStartRename = remember(dto) { StartRenameAction(dto, renamingMember) }
    val onJoinLink = remember(setupVm, dto) { JoinLinkAction(setupVm, dto) }
    MemberCard(dto, onSetPointsFor, onStartRename, onJoinLink)
    Spacer(Modifier.height(8.dp))
  }
}
