/*
 * Summarises a day's points after sorting them by time: it sums haversine legs, totals the legs
 * and distinct cells that are new, finds the farthest point from the start, and scores loop
 * diversity. Novelty comes from isNew, which checks the first-visit map for a visit on the same
 * local day in tz.
 */
package ev.mana.viadocu.android.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone

/**
 * Summarises one recording day from its points (time-ordered internally).
 *
 * [firstVisitForCell] maps each known [DiscoveryGrid] cell id → the [Instant] it was first
 * visited; a point counts as new when its cell is absent or was first visited on the same day.
 */
object DayRecapBuilder {
    fun build(points: List<RecapPoint>, firstVisitForCell: Map<String, Instant>, totalCellCount: Int, tz: TimeZone = TimeZone.currentSystemDefault()): DayRecap {
        // With fewer than two points no leg exists, and the zeroed recap keeps pointCount, so
        // hasData is false.
        if (points.size < 2) {
            return DayRecap(0.0, 0.0, 0, totalCellCount, null, 0.0, 0.0, points.size)
        }
        val sorted = points.sortedBy { it.recordedAt }
        var distance = 0.0
        var newDistance = 0.0
        for (i in 1 until sorted.size) {
            val leg = Geo.haversineMeters(
                sorted[i - 1].latitude, sorted[i - 1].longitude,
                sorted[i].latitude, sorted[i].longitude,
            )
            distance += leg
            // A leg counts as new when the point it ends at is new.
            if (isNew(firstVisitForCell, tz, sorted[i])) newDistance += leg
        }
        val newCells = sorted.filter { isNew(firstVisitForCell, tz, it) }.map { DiscoveryGrid.cellId(it.latitude, it.longitude) }.toSet()

        val start = sorted.first()
        var farthest = 0.0
        var loopIndex = 0
        sorted.forEachIndexed { i, p ->
            val d = Geo.haversineMeters(start.latitude, start.longitude, p.latitude, p.longitude)
            // The strict comparison keeps the first point that reaches the maximum; if no point
            // leaves the start, loopIndex stays 0.
            if (d > farthest) { farthest = d; loopIndex = i }
        }

        val loopDiversity = computeLoopDiversity(sorted, farthest, loopIndex, cellId = { DiscoveryGrid.cellId(it.latitude, it.longitude) })
        val spanSeconds = (sorted.last().recordedAt - sorted.first().recordedAt).inWholeSeconds.toDouble()
        return DayRecap(distance, newDistance, newCells.size, totalCellCount, loopDiversity, spanSeconds, farthest, sorted.size)
    }

    private fun isNew(map: Map<String, Instant>, tz: TimeZone, p: RecapPoint): Boolean {
        val firstVisit = map[DiscoveryGrid.cellId(p.latitude, p.longitude)] ?: return true
        return sameDay(firstVisit, p.recordedAt, tz)
    }

    private fun computeLoopDiversity(
        sorted: List<RecapPoint>,
        farthest: Double,
        farthestIndex: Int,
        cellId: (RecapPoint) -> String,
    ): Double? {
        val start = sorted.first()
        val closure = Geo.haversineMeters(sorted.last().latitude, sorted.last().longitude, start.latitude, start.longitude)
        // The day must end near its start: with farthest at 2000 m, the limit is max(150, 600) =
        // 600 m.
        if (closure >= maxOf(150.0, farthest * 0.3)) return null
        // The turnaround must be an interior point so that both legs exist.
        if (farthestIndex <= 0 || farthestIndex >= sorted.size - 1) return null
        val out = sorted.subList(0, farthestIndex + 1).map(cellId).toSet()
        val back = sorted.subList(farthestIndex, sorted.size).map(cellId).toSet()
        val shared = out.intersect(back).size
        val smaller = minOf(out.size, back.size)
        // Both legs include the turnaround cell; for example, out 10 cells, back 8 and shared 2
        // gives 1 - 2/8 = 0.75.
        return if (smaller == 0) null else 1 - shared.toDouble() / smaller
    }
}
