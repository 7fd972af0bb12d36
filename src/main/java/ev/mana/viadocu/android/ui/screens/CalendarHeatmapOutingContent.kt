/*
 * Renders the outing at a given index of the calendar heatmap list and opens it by id when the row
 * is clicked.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ev.mana.viadocu.android.domain.Outing
import kotlinx.datetime.TimeZone

private class CalendarHeatmapOutingContent(
    private val items: List<Any?>,
    private val zone: TimeZone,
    private val onOpenOuting: (String) -> Unit,
) {

    @Composable
    operator fun LazyItemScope.invoke(
        index: Int,
    ) {
        // The cast throws unless the slot at index holds an Outing.
        val outing = items[index] as Outing
        // Keyed on both the callback and the outing, so a changed one yields a new lambda.
        val onClick = remember(onOpenOuting, outing) {
            {
                onOpenOuting(outing.id)
            }
        }
        OutingRow(outing, zone, onClick)
    }
}
