package ev.mana.viadocu.android.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone

/**
 * Splits one day's GPS points into [Outing]s. A gap of more than [GAP_THRESHOLD_SECONDS] between
 * consecutive points means the trip ended and a new one began — each piece is then run through
 * [DayRecapBuilder]; pieces without data are dropped. The newest outing comes first.
 */
object OutingBuilder {
    /**
     * 2700 s is 45 minutes.
     */
    const val GAP_THRESHOLD_SECONDS = 2700L

    fun build(points: List<RecapPoint>, firstVisitForCell: Map<String, Instant>, totalCellCount: Int, tz: TimeZone = TimeZone.currentSystemDefault()): List<Outing> {
        if (points.isEmpty()) return emptyList()
        val sorted = points.sortedBy { it.recordedAt }
        val pieces = mutableListOf<MutableList<RecapPoint>>()
        var current = mutableListOf(sorted[0])
        for (i in 1 until sorted.size) {
            val gap = (sorted[i].recordedAt - sorted[i - 1].recordedAt).inWholeSeconds
            // The comparison is strict, so a gap of exactly 2700 s keeps both points in the same
            // outing.
            if (gap > GAP_THRESHOLD_SECONDS) {
                pieces.add(current)
                current = mutableListOf(sorted[i])
            } else {
                current.add(sorted[i])
            }
        }
        pieces.add(current)

        // Pieces were collected oldest first, so reversing them puts the newest outing first.
        return pieces.asReversed().mapNotNull { piece ->
            val start = piece.firstOrNull()?.recordedAt ?: return@mapNotNull null
            val end = piece.lastOrNull()?.recordedAt ?: return@mapNotNull null
            // Each piece is recapped on its own, with the same first-visit map, cell count and
            // zone as the whole day.
            val recap = DayRecapBuilder.build(piece, firstVisitForCell, totalCellCount, tz)
            if (!recap.hasData) return@mapNotNull null
            Outing(id = start.epochSeconds.toString(), start = start, end = end, recap = recap, points = piece)
        }
    }
}
