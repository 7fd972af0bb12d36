package ev.mana.viadocu.android.domain

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max

object DiscoveryGrid {
    const val CELL_METERS: Double = 25.0

    private const val METERS_PER_DEGREE_LAT = 111_320.0

    fun cellId(latitude: Double, longitude: Double): String {
        // About 0.000225 degrees of latitude per 25 m cell.
        val latStep = CELL_METERS / METERS_PER_DEGREE_LAT
        // floor rather than truncation keeps negative coordinates apart from positive ones: -0.5
        // steps gives index -1, not 0.
        val latIndex = floor(latitude / latStep).toLong()
        // Longitude steps widen with cos(latitude), taken at the row's centre as in bounds(), so a
        // cell's bounds hold its points. Clamping the divisor to 1 avoids division by zero at the poles.
        val lngStep = CELL_METERS /
            max(cos((latIndex * latStep + latStep / 2) * PI / 180) * METERS_PER_DEGREE_LAT, 1.0)
        val lngIndex = floor(longitude / lngStep).toLong()
        return "$latIndex:$lngIndex"
    }

    fun bounds(cellId: String): CellBounds? {
        // Anything not shaped as two integers joined by ":" returns null.
        val parts = cellId.split(":")
        if (parts.size != 2) return null
        val latIndex = parts[0].toLongOrNull() ?: return null
        val lngIndex = parts[1].toLongOrNull() ?: return null
        val latStep = CELL_METERS / METERS_PER_DEGREE_LAT
        val minLat = latIndex * latStep
        val lngStep = CELL_METERS /
            max(cos((minLat + latStep / 2) * PI / 180) * METERS_PER_DEGREE_LAT, 1.0)
        val minLng = lngIndex * lngStep
        return CellBounds(
            minLat = minLat,
            minLng = minLng,
            maxLat = minLat + latStep,
            maxLng = minLng + lngStep,
        )
    }
}
