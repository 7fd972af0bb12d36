package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import ev.mana.viadocu.android.domain.Outing

import kotlinx.datetime.TimeZone

/**
 * Row content for one [Outing] in the outings list; the click callback captures the row's own
 * [Outing] and is remembered per callback and item.
 */
internal class OutingItemContent(
    private val items: List<Outing>,
    private val zone: TimeZone,
    private val onOpenOuting: (Outing) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
        // The click callback is keyed on both the callback and the item. When an index later shows
        // a different outing, the click then opens the new outing, not the old one.
        val onClick = remember(onOpenOuting, item) { { onOpenOuting(item) } }
        OutingRow(item, zone, onClick)
    }
}
