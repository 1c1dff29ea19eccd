package com.lorroto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared, capture-free composable contents used by the family setup sections.
internal object `ComposableSingletons$FamilySetupSectionsKt` {

    /**
     * These values capture no state, so each is created once and reused on every recomposition.
     */
    internal val `lambda$1321595071`: @Composable () -> Unit = { Text("Their name") }

    internal val `lambda$_1844458462`: @Composable () -> Unit = { Text("Child") }

    internal val `lambda$1713967563`: @Composable () -> Unit = { Text("Parent") }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons. The receiver-less
     * values fit slots typed () -> Unit, such as text field labels.
     */
    internal val `lambda$1049568937`: @Composable RowScope.() -> Unit = { Text("Create link") }

    internal val `lambda$654558713`: @Composable RowScope.() -> Unit = { Text("Remove") }

    internal val `lambda$1637810456`: @Composable () -> Unit = { Text("Screen name") }

    internal val `lambda$963743671`: @Composable () -> Unit = { Text("Kitchen tablet") }

    internal val `lambda$1807139822`: @Composable RowScope.() -> Unit = { Text("Add screen") }

    internal val `lambda$849550125`: @Composable RowScope.() -> Unit = { Text("Remove") }

    internal val `lambda$_656340122`: @Composable RowScope.() -> Unit = { Text("Add a calendar") }

    internal val `lambda$1560780862`: @Composable RowScope.() -> Unit = { Text("Cancel") }

    internal val `lambda$_645852071`: @Composable () -> Unit = { Text("Add a calendar") }

    internal val `lambda$876285928`: @Composable () -> Unit = { Text("Name") }

    internal val `lambda$1045537513`: @Composable () -> Unit = { Text("Family, School, Soccer\u2026") }

    internal val `lambda$2065458129`: @Composable () -> Unit = { Text("iCal link") }

    internal val `lambda$_258986606`: @Composable RowScope.() -> Unit = { Text("Save") }

    internal val `lambda$151623760`: @Composable RowScope.() -> Unit = { Text("Cancel") }

    internal val `lambda$1023201492`: @Composable RowScope.() -> Unit = { Text("Save") }

    internal val `lambda$_1215219192`: @Composable RowScope.() -> Unit = { Text("Share link") }

    internal val `lambda$55587095`: @Composable RowScope.() -> Unit = { Text("Done") }

    /**
     * The error color is read from MaterialTheme while composing, so it follows whatever theme is
     * active where this content is shown.
     */
    internal val `lambda$402569876`: @Composable RowScope.() -> Unit = {
        Text("Remove", color = MaterialTheme.colorScheme.error)
    }

    /**
     * "Cancel", "Save" and "Remove" each appear in several values. Editing one changes only the
     * screens that reference that value.
     */
    internal val `lambda$766036374`: @Composable RowScope.() -> Unit = { Text("Cancel") }
}
