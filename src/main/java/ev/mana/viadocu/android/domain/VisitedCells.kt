/*
 * Maps recap points to discovery-grid cells, either keeping the earliest timestamp per cell or
 * counting the distinct cells.
 */
package ev.mana.viadocu.android.domain

import kotlinx.datetime.Instant

object VisitedCells {
    /**
     * Erster Besuch (frühester Zeitpunkt) pro Zelle.
     */
    fun firstVisitByCell(points: List<RecapPoint>): Map<String, Instant> {
        val best = HashMap<String, Instant>()
        for (point in points) {
            val cell = DiscoveryGrid.cellId(point.latitude, point.longitude)
            val existing = best[cell]
            // On equal timestamps the first one seen stays, since only a strictly earlier time
            // replaces it.
            if (existing == null || point.recordedAt < existing) best[cell] = point.recordedAt
        }
        return best
    }

    fun totalCellCount(points: List<RecapPoint>): Int =
        points.mapTo(HashSet()) { DiscoveryGrid.cellId(it.latitude, it.longitude) }.size
}
