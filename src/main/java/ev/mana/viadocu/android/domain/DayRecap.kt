package ev.mana.viadocu.android.domain

/**
 * Pure per-day summary for the post-trip teaser.
 *
 * Locally accumulated from a day's points: total distance, the newly-revealed share, loop
 * diversity, farthest-from-start, duration, and the day's new cells versus the whole trip.
 */
data class DayRecap(
    val distanceMeters: Double,
    val newDistanceMeters: Double,
    val newCellCount: Int,
    val totalCellCount: Int,
    /** 1 minus the share of cells the outbound and return legs have in common; null when the day is no closed loop. */
    val loopDiversity: Double?,
    val durationSeconds: Double,
    val farthestMeters: Double,
    val pointCount: Int,
) {
    /**
     * Zero distance gives 0.0 instead of dividing by zero.
     */
    val newDistanceFraction: Double get() = if (distanceMeters > 0) newDistanceMeters / distanceMeters else 0.0
    /**
     * A single point forms no leg, so at least two are needed.
     */
    val hasData: Boolean get() = pointCount >= 2
}
