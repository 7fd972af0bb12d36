/*
 * Draws one place's row in a lazy list as a clickable full-width card showing icon and name, then
 * total time, visit count and share of all time. Stats come from items by index; a click finds the
 * matching Place by id and passes it to onEdit.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ev.mana.viadocu.android.data.Place
import ev.mana.viadocu.android.domain.PlaceTimeStats
import ev.mana.viadocu.android.domain.RecapFormat

internal class PlacesListItemLambda(
    private val items: List<PlaceTimeStats.PlaceTotal>,
    private val aggregateSeconds: Double,
    private val places: List<Place>,
    private val onEdit: (Place) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val place = item.place
        // Share is the place's fraction of aggregateSeconds, or 0.0 when the aggregate is not
        // positive; 1800 s of 7200 s gives 0.25.
        val share = if (aggregateSeconds > 0) item.totalSeconds / aggregateSeconds else 0.0
        // Rebuilt when places, item or onEdit change; if no place has the id, clicking does
        // nothing.
        val onClick = remember(places, item, onEdit) {
            {
                // Zum Bearbeiten den aktuellen Ort aus der Liste per id nachschlagen.
                places.firstOrNull { it.id == item.place.id }?.let(onEdit)
                Unit
            }
        }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                val icon = place.icon
                // A null or empty icon adds no prefix.
                val iconPrefix = if (icon.isNullOrEmpty()) "" else "$icon "
                Text(
                    text = iconPrefix + place.name,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(4.dp))
                val detail = buildString {
                    append(RecapFormat.duration(item.totalSeconds))
                    append(" · ${item.visitCount} ")
                    // Exactly one visit takes the singular, every other count the plural.
                    append(if (item.visitCount == 1) "Besuch" else "Besuche")
                    // Zero share leaves the percentage out.
                    if (share > 0) append(" · ${RecapFormat.percent(share)}")
                }
                Text(
                    text = detail,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
