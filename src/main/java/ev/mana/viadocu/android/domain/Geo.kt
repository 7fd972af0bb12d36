/*
 * Computes great-circle distances on a sphere of radius 6,371 km, and sums them along a path of
 * consecutive coordinates.
 */
package ev.mana.viadocu.android.domain

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Great-circle distance between two coordinates in metres (spherical earth). */
object Geo {

    private const val EARTH_RADIUS_M = 6_371_000.0

    fun haversineMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        // Half of each difference, in radians, as the haversine formula needs; a 1° latitude step
        // gives about 0.00873.
        val dLat = (lat2 - lat1) * PI / 180 / 2
        val dLng = (lng2 - lng1) * PI / 180 / 2
        val a = sin(dLat) * sin(dLat) +
            sin(dLng) * sin(dLng) * cos(lat1 * PI / 180) * cos(lat2 * PI / 180)
        // The atan2 form of the central angle, scaled by the radius; 1° of latitude comes to about
        // 111,195 m.
        return 2 * atan2(sqrt(a), sqrt(1 - a)) * EARTH_RADIUS_M
    }

    /** Sum of consecutive haversine distances, in metres. */
    fun totalDistanceMeters(coords: List<Coord>): Double {
        // An empty or single-point list has no leg, so it yields 0.
        if (coords.size < 2) return 0.0
        var total = 0.0
        for (i in 1 until coords.size) {
            val a = coords[i - 1]
            val b = coords[i]
            total += haversineMeters(a.latitude, a.longitude, b.latitude, b.longitude)
        }
        return total
    }
}
