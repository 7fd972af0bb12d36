/*
 * Turns timestamped GPS points into time spent per place. aggregate sorts the points, maps each
 * one to a place id with nearestPlace, and keeps at most one open visit. That visit grows while
 * consecutive points stay at the same place within the gap. closeOpen folds it into a mutable
 * Entry per place id. The result has one row per input place, sorted by total seconds and then by
 * visit count, both descending.
 */
package ev.mana.viadocu.android.domain

import kotlinx.datetime.Instant

/**
 * Zeitstatistiken pro Ort aus GPS-Positionen.
 *
 * Nächste Orte pro Punkt: der Ort mit der kleinsten Distanz, innerhalb seines eigenen
 * Radius. Zusammenhängende Aufenthalte am selben Ort werden zu einem Besuch gruppiert,
 * solange die Lücke zwischen aufeinanderfolgenden Punkten höchstens [gapSeconds] beträgt.
 */
object PlaceTimeStats {

    data class PointLike(
        val recordedAt: Instant,
        val latitude: Double,
        val longitude: Double,
    )

    data class PlaceLike(
        val id: String,
        val name: String,
        val latitude: Double,
        val longitude: Double,
        val radiusM: Int,
        val icon: String?,
    )

    data class PlaceTotal(
        val place: PlaceLike,
        val totalSeconds: Double,
        val visitCount: Int,
        val firstVisitAt: Instant?,
        val lastVisitAt: Instant?,
    )

    private data class OpenVisit(val placeId: String, val start: Instant, val lastSeen: Instant)

    // Welcher Ort gilt für einen Punkt? Der nächste, innerhalb seines Radius.
    fun nearestPlace(point: PointLike, places: List<PlaceLike>): String? {
        var best: String? = null
        var bestDistance = Double.POSITIVE_INFINITY
        for (place in places) {
            val d = Geo.haversineMeters(point.latitude, point.longitude, place.latitude, place.longitude)
            // Each place is tested against its own radius, so a farther place can win. Example: 80
            // m from A (radius 50) and 120 m from B (radius 200) gives B. On equal distances the
            // strict < keeps the earlier place in the list.
            if (d <= place.radiusM && d < bestDistance) {
                bestDistance = d
                best = place.id
            }
        }
        return best
    }

    fun aggregate(
        points: List<PointLike>,
        places: List<PlaceLike>,
        gapSeconds: Long = DEFAULT_GAP_SECONDS,
    ): List<PlaceTotal> {
        if (places.isEmpty() || points.isEmpty()) {
            // Every place still gets a row with zeros and null timestamps.
            return places.map { PlaceTotal(it, 0.0, 0, null, null) }
        }
        // Gaps are measured between neighbours in time, so sorting must come first.
        val ordered = points.sortedBy { it.recordedAt }

        val totals = HashMap<String, Entry>()
        var open: OpenVisit? = null

        fun closeOpen() {
            val visit = open ?: return
            // A visit lasts from its first to its last point, truncated to whole seconds. A
            // single-point visit adds 0 s but still counts as one visit.
            val seconds = (visit.lastSeen - visit.start).inWholeSeconds.toDouble()
            val entry = totals.getOrPut(visit.placeId) { Entry() }
            entry.seconds += seconds
            entry.count += 1
            entry.first = entry.first?.let { if (visit.start < it) visit.start else it } ?: visit.start
            entry.last = entry.last?.let { if (visit.lastSeen > it) visit.lastSeen else it } ?: visit.lastSeen
            open = null
        }

        for (point in ordered) {
            val placeId = nearestPlace(point, places)
            val current = open
            // A gap longer than gapSeconds ends the visit even at the same place; a gap of exactly
            // gapSeconds keeps it open. Example: with 1800 s, points at 10:00 and 10:31 make two
            // visits.
            if (current != null &&
                (point.recordedAt - current.lastSeen).inWholeSeconds > gapSeconds
            ) {
                closeOpen()
            }
            // A point outside every radius ends the current visit, so one stray fix splits a stay.
            if (placeId == null) {
                closeOpen()
                continue
            }
            val existing = open
            open = when {
                existing == null -> OpenVisit(placeId, point.recordedAt, point.recordedAt)
                existing.placeId == placeId -> existing.copy(lastSeen = point.recordedAt)
                else -> {
                    // The time between the old place's last point and this one counts for neither
                    // place.
                    closeOpen()
                    OpenVisit(placeId, point.recordedAt, point.recordedAt)
                }
            }
        }
        // Flushes the final visit, which no later point would close.
        closeOpen()

        // Places that share an id read the same entry.
        return places.map { place ->
            val entry = totals[place.id]
            PlaceTotal(
                place = place,
                totalSeconds = entry?.seconds ?: 0.0,
                visitCount = entry?.count ?: 0,
                firstVisitAt = entry?.first,
                lastVisitAt = entry?.last,
            )
        }.sortedWith(
            compareByDescending<PlaceTotal> { it.totalSeconds }.thenByDescending { it.visitCount },
        )
    }

    private data class Entry(
        var seconds: Double = 0.0,
        var count: Int = 0,
        var first: Instant? = null,
        var last: Instant? = null,
    )

    /**
     * 30 minutes.
     */
    const val DEFAULT_GAP_SECONDS: Long = 30 * 60
}
