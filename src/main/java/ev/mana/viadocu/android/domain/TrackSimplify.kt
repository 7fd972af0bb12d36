package ev.mana.viadocu.android.domain

import kotlin.collections.ArrayDeque
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Ramer-Douglas-Peucker line simplification for GPS tracks. Collapses runs of collinear or
 * near-collinear fixes to a few vertices while keeping the overall shape.
 *
 * Works on a local equirectangular plane (meters) rather than raw degrees, so the
 * epsilon is a true ground distance regardless of latitude.
 */
object TrackSimplify {

    private const val METERS_PER_DEGREE_LAT = 111_320.0

    /** Default perpendicular-distance threshold in meters. */
    const val DEFAULT_EPSILON_M: Double = 5.0

    fun simplify(coords: List<Coord>, epsilonMeters: Double = DEFAULT_EPSILON_M): List<Coord> {
        if (coords.size < 3) return coords
        val lat0 = coords.first().latitude
        // The longitude scale is fixed from the first point's latitude. At 60° cos is 0.5, giving
        // 55,660 m per degree for the whole track.
        val cosLat = cos(lat0 * PI / 180.0)
        val lngScale = METERS_PER_DEGREE_LAT * cosLat

        // The endpoints are always kept. Other points survive only if some split marks them.
        val keep = BooleanArray(coords.size)
        keep[0] = true
        keep[coords.size - 1] = true
        // The loop is iterative, so a long track does not deepen the call stack.
        val stack = ArrayDeque<Pair<Int, Int>>()
        stack.addLast(0 to coords.size - 1)
        while (stack.isNotEmpty()) {
            val (a, b) = stack.removeLast()
            // Adjacent indices have no interior point to test.
            if (b - a < 2) continue
            var maxDist = 0.0
            var index = a
            for (i in a + 1 until b) {
                val d = perpendicularMeters(coords[i], coords[a], coords[b], METERS_PER_DEGREE_LAT, lngScale)
                if (d > maxDist) { maxDist = d; index = i }
            }
            // The comparison is strict, so a point exactly epsilon away is dropped.
            if (maxDist > epsilonMeters) {
                keep[index] = true
                stack.addLast(a to index)
                stack.addLast(index to b)
            }
        }
        return coords.filterIndexed { i, _ -> keep[i] }
    }

    private fun perpendicularMeters(
        p: Coord, a: Coord, b: Coord,
        latScale: Double, lngScale: Double,
    ): Double {
        // Project onto a local meter plane anchored at `a` (equirectangular) and measure the
        // distance from `p` to the segment a-b.
        val px = (p.longitude - a.longitude) * lngScale
        val py = (p.latitude - a.latitude) * latScale
        val bx = (b.longitude - a.longitude) * lngScale
        val by = (b.latitude - a.latitude) * latScale
        val lenSq = bx * bx + by * by
        if (lenSq == 0.0) return sqrt(px * px + py * py)
        // Clamping measures to the segment, not the infinite line, so a track that doubles back
        // past an endpoint still counts.
        val t = ((px * bx + py * by) / lenSq).coerceIn(0.0, 1.0)
        val dx = px - t * bx
        val dy = py - t * by
        return sqrt(dx * dx + dy * dy)
    }

    /**
     * Simplifies a list of segments independently, never across a segment boundary.
     */
    fun simplifySegments(segments: List<TrackSegment>, epsilonMeters: Double = DEFAULT_EPSILON_M): List<TrackSegment> =
        segments.map { segment ->
            if (segment.coordinates.size < 3) segment
            else segment.copy(coordinates = simplify(segment.coordinates, epsilonMeters))
        }
}
