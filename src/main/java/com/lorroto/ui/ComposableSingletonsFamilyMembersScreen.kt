/*
 * Holds the fixed text and icon content used by a family-members screen as ready-made composable
 * lambdas: a title, button labels, dialog titles and bodies, chip labels, field labels and an
 * invite icon. Each lambda lives in a val on one object, so every use reads the same instance
 * instead of building a new lambda. The receiver type of each val sets which slot it fits:
 * RowScope for button content, LazyItemScope for a lazy-list item, and no receiver for the other
 * slots.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Kotlin initializes each val once, when the object is first accessed, and the internal modifier
 * keeps the object visible only inside this module.
 */
internal object ComposableSingletonsFamilyMembersScreen {
    val familyTitle: @Composable () -> Unit = {
        Text("Family", style = MaterialTheme.typography.titleLarge)
    }
    /**
     * The RowScope receiver matches the content parameter of Material3 buttons, so this lambda and
     * the other RowScope vals can be passed straight into a button.
     */
    val leaderboardButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Leaderboard")
    }
    val signOutButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Sign out")
    }
    val inviteIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.PersonAdd, contentDescription = "Invite by Gmail")
    }
    /**
     * The LazyItemScope receiver lets this be used as an item's content inside a lazy list.
     */
    val familySetupTitle: @Composable LazyItemScope.() -> Unit = {
        SetupSectionTitle("Family setup")
    }
    val leaveFamilyTitle: @Composable () -> Unit = {
        Text("Leave family?")
    }
    val leaveFamilyText: @Composable () -> Unit = {
        Text("Your account will be deleted. Another parent keeps managing the family.")
    }
    val leaveConfirmButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Leave")
    }
    /**
     * Each "Cancel" label is a separate val, so editing one dialog's text leaves the other dialogs
     * unchanged.
     */
    val leaveCancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    val pendingChipLabel: @Composable () -> Unit = {
        Text("Pending")
    }
    val renameMemberButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Rename")
    }
    val pointsHistoryButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Points history")
    }
    val joinLinkButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Get join link")
    }
    val inviteTitle: @Composable () -> Unit = {
        Text("Invite by Gmail")
    }
    val childChipLabel: @Composable () -> Unit = {
        Text("Child")
    }
    val parentChipLabel: @Composable () -> Unit = {
        Text("Parent")
    }
    val inviteButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Invite")
    }
    val inviteCancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    val leaveFamilyButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Leave family")
    }
    val deleteFamilyButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Delete family", color = MaterialTheme.colorScheme.error)
    }
    val deleteFamilyTitle: @Composable () -> Unit = {
        Text("Delete this family?")
    }
    /**
     * The word DELETE appears only in this label text, and nothing in this object compares typed
     * input against it.
     */
    val deleteConfirmFieldLabel: @Composable () -> Unit = {
        Text("Type DELETE to confirm")
    }
    val deleteFamilyConfirmButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Delete family", color = MaterialTheme.colorScheme.error)
    }
    val deleteCancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    val renameFamilyButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Rename")
    }
    val renameFamilyTitle: @Composable () -> Unit = {
        Text("Rename family")
    }
    val familyNameFieldLabel: @Composable () -> Unit = {
        Text("Family name")
    }
    val renameFamilySaveButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Save")
    }
    val renameFamilyCancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    val memberNameFieldLabel: @Composable () -> Unit = {
        Text("Name")
    }
    val renameMemberSaveButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Save")
    }
    val renameMemberCancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
