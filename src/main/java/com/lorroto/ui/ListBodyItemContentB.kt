package com.lorroto.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.lorroto.data.model.ListItemDto

class ListBodyItemContentB(
    private val items: List<ListItemDto>,
    private val onToggle: (ListItemDto) -> Unit,
    private val onEdit: (ListItemDto) -> Unit,
    private val onRemove: (ListItemDto) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Bits 1–2 empty means scope is compared here: 4 changed, 2 unchanged.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // Bits 4–5 empty means index is compared here: 32 changed, 16 unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Same skip test as ListBodyItemContentA: the row composes unless the 0x93 mask equals
        // 146.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // Reads items at composition time; an index past the list end throws.
            val item = items[index]
            composer.startReplaceGroup(1964825864)
            sourceInformation(composer, "CN(it)*221@10333L39:ListsScreen.kt#mejzu")
            ItemRow(item, onToggle, onEdit, onRemove, composer, ListItemDto.`$stable`)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Nothing changed, so the previously composed row is kept as is.
        composer.skipToGroupEnd()
    }
}
