/*
 * Renders the heading for a day section of the calendar heatmap list. It formats the stored day in
 * the given zone through daySectionLabel, then styles it as a small title in the theme's primary
 * colour.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone

private class CalendarHeatmapDayLabel(
    private val day: LocalDate,
    private val zone: TimeZone,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // Only bottom padding is set, so no extra gap is added above the heading.
        Text(
            daySectionLabel(day, zone),
            modifier = Modifier.padding(bottom = 6.dp),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
