/*
 * Finds the smallest lat/lng box around a list of coordinates in one pass, and gives its midpoint
 * as centerLat and centerLng.
 */
package ev.mana.viadocu.android.domain

import kotlin.math.max
import kotlin.math.min

/** Axis-aligned lat/lng bounding box for fitting the map camera to a set of coordinates. */
internal data class GeoBounds(
    val minLat: Double,
    val minLng: Double,
    val maxLat: Double,
    val maxLng: Double,
) {
    val centerLat: Double get() = (minLat + maxLat) / 2
    val centerLng: Double get() = (minLng + maxLng) / 2

    companion object {
        fun of(coords: List<Coord>): GeoBounds? {
            // An empty list has no box, so the result is null.
            val first = coords.firstOrNull() ?: return null
            var minLat = first.latitude
            var maxLat = first.latitude
            var minLng = first.longitude
            var maxLng = first.longitude
            // Starts from the first point, which is compared again; for (1,5) and (3,2), minLat is
            // 1, maxLat 3, minLng 2 and maxLng 5.
            for (c in coords) {
                minLat = min(minLat, c.latitude)
                maxLat = max(maxLat, c.latitude)
                minLng = min(minLng, c.longitude)
                maxLng = max(maxLng, c.longitude)
            }
            return GeoBounds(minLat, minLng, maxLat, maxLng)
        }
    }
}
