/*
 * Holds one grid cell's corner coordinates and derives its centre as the midpoint of each range.
 */
package ev.mana.viadocu.android.domain

/**
 * Latitude/longitude bounds of one discovery-grid cell.
 */
data class CellBounds(
    val minLat: Double,
    val minLng: Double,
    val maxLat: Double,
    val maxLng: Double,
) {
    val centerLat: Double get() = (minLat + maxLat) / 2
    val centerLng: Double get() = (minLng + maxLng) / 2
}
