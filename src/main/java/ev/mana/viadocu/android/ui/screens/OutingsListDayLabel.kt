/*
 * Renders a day heading in the outings list, formatting the day in the given zone through
 * daySectionLabel and styling it as a small primary-coloured title.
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

private class OutingsListDayLabel(
    private val day: LocalDate?,
    private val zone: TimeZone,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // day must be non-null by the time this renders, since the !! throws on null. The top
        // padding spaces each heading from the rows before it.
        Text(
            daySectionLabel(day!!, zone),
            modifier = Modifier.padding(top = 8.dp, bottom = 6.dp),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
