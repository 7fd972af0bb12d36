/*
 * Holds the values derived for a map view as one immutable data class: the filtered points and
 * their count, the last point, bounds, track segments, distance in meters, a cell total, and
 * first-visit times and dwell levels by key.
 */
package ev.mana.viadocu.android.ui.screens

import ev.mana.viadocu.android.domain.Coord
import ev.mana.viadocu.android.domain.GeoBounds
import ev.mana.viadocu.android.domain.PlaceDwellHeat
import ev.mana.viadocu.android.domain.RecapPoint
import ev.mana.viadocu.android.domain.TrackSegment

import kotlinx.datetime.Instant

internal data class MapDerived(
    val filteredCount: Int,
    val lastPoint: Coord?,
    val bounds: GeoBounds?,
    val filteredPoints: List<RecapPoint>,
    val firstVisit: Map<String, Instant>,
    val totalCells: Int,
    val segments: List<TrackSegment>,
    val distanceMeters: Double,
    val dwell: Map<String, PlaceDwellHeat.Level>,
) {
    companion object {
        /**
         * A shared zero value with a null point and null bounds. Data-class equality compares
         * fields, so any instance built with the same empty values equals it.
         */
        val EMPTY = MapDerived(0, null, null, emptyList(), emptyMap(), 0, emptyList(), 0.0, emptyMap())
    }
}
