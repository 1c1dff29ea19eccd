/*
 * Holds the parent's six screens behind a bottom navigation bar and switches between them by one
 * saved tab index. The bar is built from parentTabs and the content from a when over the same
 * index, so the two must stay in the same order. Each screen gets the same onLogout callback.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/** The parent's tabs, in bottom-bar order. */
private val parentTabs = listOf(
    "Dashboard" to Icons.Outlined.Dashboard,
    "Chores" to Icons.Outlined.TaskAlt,
    "Rewards" to Icons.Outlined.CardGiftcard,
    "Lists" to Icons.Outlined.Checklist,
    "Calendar" to Icons.Outlined.CalendarMonth,
    "Family" to Icons.Outlined.People,
)

/**
 * The parent's screens behind a bottom bar. [onLogout] is each screen's "Sign out".
 */
@Composable
fun ParentShell(onLogout: () -> Unit) {
    // Index into parentTabs. rememberSaveable keeps the chosen tab across recreation such as
    // rotation, and it starts on Dashboard (0).
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // The Scaffold's content padding keeps screens clear of the bar, and consuming it as insets
    // stops nested screens from adding the same space again.
    Scaffold(
        bottomBar = {
            NavigationBar {
                // The icon has no content description because the label text beside it already
                // names the tab.
                parentTabs.forEachIndexed { index, (label, icon) ->
                    NavigationBarItem(
                        selected = tab == index,
                        onClick = { tab = index },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).consumeWindowInsets(padding)) {
            // Maps the index to its screen in parentTabs order, e.g. 3 is Lists, and else covers
            // 5, Family.
            when (tab) {
                0 -> ParentHomeScreen(onLogout)
                1 -> ChoreManagementScreen(onLogout)
                2 -> ManageRewardsScreen(onLogout)
                3 -> ListsScreen(onLogout)
                4 -> CalendarScreen(onLogout)
                else -> FamilyMembersScreen(onLogout)
            }
        }
    }
}
