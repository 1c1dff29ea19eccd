/*
 * Holds fixed composable lambdas that each render one Text label for the family setup screens.
 * Because they are properties of an object, every use passes the same lambda instance instead of
 * building a new one on each recomposition. The ones with a RowScope receiver fit button content
 * slots, and the plain ones fit label, placeholder or title slots. There is no shared state, and
 * no call order is needed.
 */
package com.lorroto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared, capture-free composable contents used by the family setup sections.
internal object ComposableSingletonsFamilySetupSections {

    /**
     * A plain no-receiver lambda, so it can go straight into a text field's label slot.
     */
    internal val memberNameFieldLabel: @Composable () -> Unit = { Text("Their name") }

    internal val childChipLabel: @Composable () -> Unit = { Text("Child") }

    internal val parentChipLabel: @Composable () -> Unit = { Text("Parent") }

    /**
     * The RowScope receiver matches a Material3 button's content parameter, so this can be passed
     * as the button's content.
     */
    internal val createLinkButtonLabel: @Composable RowScope.() -> Unit = { Text("Create link") }

    internal val removeScreenButtonLabel: @Composable RowScope.() -> Unit = { Text("Remove") }

    internal val screenNameFieldLabel: @Composable () -> Unit = { Text("Screen name") }

    internal val screenNamePlaceholder: @Composable () -> Unit = { Text("Kitchen tablet") }

    internal val addScreenButtonLabel: @Composable RowScope.() -> Unit = { Text("Add screen") }

    internal val removeCalendarButtonLabel: @Composable RowScope.() -> Unit = { Text("Remove") }

    internal val addCalendarButtonLabel: @Composable RowScope.() -> Unit = { Text("Add a calendar") }

    /**
     * The three Cancel labels here, at 44 and at 56 are separate instances, so editing one leaves
     * the others unchanged. The same holds for the two Save and two plain Remove labels.
     */
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

    internal val addCalendarTitle: @Composable () -> Unit = { Text("Add a calendar") }

    internal val calendarNameFieldLabel: @Composable () -> Unit = { Text("Name") }

    /**
     * The escape is the single ellipsis character, which ends the list of example names.
     */
    internal val calendarNamePlaceholder: @Composable () -> Unit = { Text("Family, School, Soccer\u2026") }

    internal val icalLinkFieldLabel: @Composable () -> Unit = { Text("iCal link") }

    internal val addCalendarSaveButtonLabel: @Composable RowScope.() -> Unit = { Text("Save") }

    internal val addCalendarCancelButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

    internal val settingSaveButtonLabel: @Composable RowScope.() -> Unit = { Text("Save") }

    internal val shareLinkButtonLabel: @Composable RowScope.() -> Unit = { Text("Share link") }

    internal val linkDoneButtonLabel: @Composable RowScope.() -> Unit = { Text("Done") }

    /**
     * The error color is read from MaterialTheme when the lambda runs, so it follows whichever
     * theme wraps the confirm button.
     */
    internal val removeConfirmButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Remove", color = MaterialTheme.colorScheme.error)
    }

    internal val removeCancelButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
}
