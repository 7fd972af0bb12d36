package ev.mana.viadocu.android.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone

/**
 * Line segments for the Discovery map, classified by when each grid cell was first visited.
 *
 * A point counts as "new" when its cell has no recorded first visit, or when that first visit
 * fell on the same day as the point itself. Consecutive points of the same kind form one
 * segment. The point where the kind changes closes the old segment and also opens the new one,
 * so the drawn line stays connected.
 */
internal object DiscoverySegments {

    fun build(
        points: List<RecapPoint>,
        firstVisitForCell: Map<String, Instant>,
        tz: TimeZone = TimeZone.currentSystemDefault(),
    ): List<TrackSegment> {
        if (points.isEmpty()) return emptyList()
        // Sorting by time keeps segments in chronological order whatever order the caller passes.
        val sorted = points.sortedBy { it.recordedAt }
        val segments = mutableListOf<TrackSegment>()
        var current = mutableListOf(sorted[0].coord)
        var currentNew = isNew(firstVisitForCell, tz, sorted[0])
        for (i in 1 until sorted.size) {
            val p = sorted[i]
            val isNew = isNew(firstVisitForCell, tz, p)
            // The point is added before the kind check, so a segment being closed still ends on
            // the point where the kind changes.
            current.add(p.coord)
            if (isNew != currentNew) {
                // Using the count so far as the index numbers segments 0, 1, 2… in order.
                segments.add(TrackSegment(segments.size, currentNew, current))
                current = mutableListOf(p.coord)
                currentNew = isNew
            }
        }
        // This always runs, so a single point still yields one segment holding one coordinate.
        segments.add(TrackSegment(segments.size, currentNew, current))
        return segments
    }

    private fun isNew(map: Map<String, Instant>, tz: TimeZone, p: RecapPoint): Boolean {
        val firstSeen = map[DiscoveryGrid.cellId(p.latitude, p.longitude)] ?: return true
        return sameDay(firstSeen, p.recordedAt, tz)
    }

    private val RecapPoint.coord: Coord get() = Coord(latitude, longitude)
}
