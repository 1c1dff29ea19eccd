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
 * Each value is built once, when the object is first used, and every caller gets the same
 * instance. None of them reads state of its own, so sharing one across screens and recompositions
 * does not change what it shows.
 */
internal object `ComposableSingletons$FamilyMembersScreenKt` {
    val `lambda$_2146551968`: @Composable () -> Unit = {
        Text("Family", style = MaterialTheme.typography.titleLarge)
    }
    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so these can only be
     * passed where a Row scope is supplied.
     */
    val `lambda$80569203`: @Composable RowScope.() -> Unit = {
        Text("Leaderboard")
    }
    val `lambda$851885998`: @Composable RowScope.() -> Unit = {
        Text("Sign out")
    }
    /**
     * Accessibility services announce this description, because the icon shows no text of its own.
     */
    val `lambda$_1297848713`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.PersonAdd, contentDescription = "Invite by Gmail")
    }
    /**
     * Needs a LazyItemScope receiver, so it only fits as an item inside a lazy list.
     */
    val `lambda$752026756`: @Composable LazyItemScope.() -> Unit = {
        SetupSectionTitle("Family setup")
    }
    val `lambda$846476729`: @Composable () -> Unit = {
        Text("Leave family?")
    }
    val `lambda$574040442`: @Composable () -> Unit = {
        Text("Your account will be deleted. Another parent keeps managing the family.")
    }
    val `lambda$1077493490`: @Composable RowScope.() -> Unit = {
        Text("Leave")
    }
    val `lambda$532620916`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    val `lambda$_2026216399`: @Composable () -> Unit = {
        Text("Pending")
    }
    val `lambda$_227899984`: @Composable RowScope.() -> Unit = {
        Text("Rename")
    }
    val `lambda$1635268966`: @Composable RowScope.() -> Unit = {
        Text("Points history")
    }
    val `lambda$_1879223969`: @Composable RowScope.() -> Unit = {
        Text("Get join link")
    }
    val `lambda$928765706`: @Composable () -> Unit = {
        Text("Invite by Gmail")
    }
    val `lambda$545156284`: @Composable () -> Unit = {
        Text("Child")
    }
    val `lambda$_1688868251`: @Composable () -> Unit = {
        Text("Parent")
    }
    val `lambda$_1639950479`: @Composable RowScope.() -> Unit = {
        Text("Invite")
    }
    val `lambda$1562381615`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    val `lambda$1548270730`: @Composable RowScope.() -> Unit = {
        Text("Leave family")
    }
    /**
     * The colour is read from MaterialTheme when composed, so it follows whichever colour scheme
     * is current.
     */
    val `lambda$1064432607`: @Composable RowScope.() -> Unit = {
        Text("Delete family", color = MaterialTheme.colorScheme.error)
    }
    val `lambda$26464673`: @Composable () -> Unit = {
        Text("Delete this family?")
    }
    /**
     * This is only the prompt. Nothing here compares what is typed.
     */
    val `lambda$_315135056`: @Composable () -> Unit = {
        Text("Type DELETE to confirm")
    }
    val `lambda$211501000`: @Composable RowScope.() -> Unit = {
        Text("Delete family", color = MaterialTheme.colorScheme.error)
    }
    val `lambda$_1630974714`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    val `lambda$1906028264`: @Composable RowScope.() -> Unit = {
        Text("Rename")
    }
    val `lambda$_1479082367`: @Composable () -> Unit = {
        Text("Rename family")
    }
    val `lambda$1339965340`: @Composable () -> Unit = {
        Text("Family name")
    }
    val `lambda$193308282`: @Composable RowScope.() -> Unit = {
        Text("Save")
    }
    val `lambda$_513288324`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    val `lambda$1738311506`: @Composable () -> Unit = {
        Text("Name")
    }
    val `lambda$591654448`: @Composable RowScope.() -> Unit = {
        Text("Save")
    }
    val `lambda$_114942158`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
