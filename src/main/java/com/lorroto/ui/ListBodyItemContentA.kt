package com.lorroto.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.lorroto.data.model.ListItemDto

// Item content for LazyListScope.items: renders an ItemRow for the item at the
// given index, skipping when neither the scope nor the index changed.
class ListBodyItemContentA(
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
        // When bits 1–2 of changed are empty the caller gave no state for scope, so it is compared
        // here: 4 if changed, 2 if not.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // Likewise for index in bits 4–5: 32 if changed, 16 if not.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when the masked dirty equals 146: scope unchanged (2), index unchanged (16),
        // bit 128 set, bit 0 clear.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            val item = items[index]
            composer.startReplaceGroup(-227237324)
            sourceInformation(composer, "CN(it)*212@9765L39:ListsScreen.kt#mejzu")
            ItemRow(item, onToggle, onEdit, onRemove, composer, ListItemDto.`$stable`)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
