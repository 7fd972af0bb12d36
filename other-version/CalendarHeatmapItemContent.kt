/*
 * Draws one month of the heatmap for a lazy list item, decoding the year and month from the
 * numeric item, reading the selected day from shared state and passing a callback that writes a
 * tapped day back into that same state. MonthGrid then gets the day-to-outings map, the distance
 * ceiling and the colour, and a 20 dp spacer follows each month.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ev.mana.viadocu.android.domain.Outing
import kotlinx.datetime.LocalDate

private class CalendarHeatmapItemContent(
    private val items: List<Any?>,
    private val byDay: Map<LocalDate, List<Outing>>,
    private val maxDistance: Double,
    private val primary: Color,
    private val selectedDelegate: MutableState<LocalDate?>,
) {

    @Composable
    operator fun LazyItemScope.invoke(
        index: Int,
    ) {
        // Each item is a month index counted as year * 12 + (month - 1)
        val monthIndex = (items[index] as Number).toInt()
        // Integer division gives the year, e.g. 24293 / 12 = 2024.
        val year = monthIndex / 12
        // The remainder is zero-based, so 24293 % 12 = 5 becomes month 6.
        val month = monthIndex % 12 + 1
        val selectedDay by selectedDelegate
        val onSelect = remember {
            { day: LocalDate ->
                selectedDelegate.value = day
            }
        }
        MonthGrid(
            year,
            month,
            byDay,
            maxDistance,
            primary,
            selectedDay,
            onSelect,
        )
        Spacer(Modifier.height(20.dp))
    }
}
