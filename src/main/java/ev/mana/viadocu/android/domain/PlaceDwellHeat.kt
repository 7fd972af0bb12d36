package ev.mana.viadocu.android.domain

import kotlin.math.max
import kotlin.math.min
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone

/**
 * Place-dwell heat thresholds: cumulative-dwell level bands scaled to the active time window.
 *
 * - Window = the active range's own bounds (up to now when it has no end), clamped to between
 *   6 h and 30 days; an open-ended range uses the 30-day cap.
 * - Bands = 1% / 5% / 15% of that window.
 */
object PlaceDwellHeat {

    /** Heat levels a dwell falls into, cool → hot. */
    enum class Level { NONE, SHORT, MEDIUM, LONG }

    /** Cumulative-dwell cutoffs in seconds; a dwell below [floorSeconds] is [Level.NONE]. */
    data class Thresholds(val floorSeconds: Double, val mediumSeconds: Double, val longSeconds: Double) {
        /** Which band a place's total dwell falls into. */
        fun level(totalSeconds: Double): Level = when {
            // Each cutoff is exclusive, so a total exactly at a cutoff falls into the higher band.
            totalSeconds < floorSeconds -> Level.NONE
            totalSeconds < mediumSeconds -> Level.SHORT
            totalSeconds < longSeconds -> Level.MEDIUM
            else -> Level.LONG
        }
    }

    private const val MIN_WINDOW_HOURS = 6.0
    /**
     * 720 h is 30 days.
     */
    private const val MAX_WINDOW_HOURS = 720.0

    /**
     * For example, 2 h is raised to 6 h and 1000 h is lowered to 720 h.
     */
    private fun clampHours(raw: Double): Double = min(MAX_WINDOW_HOURS, max(MIN_WINDOW_HOURS, raw))

    private fun effectiveWindowHours(range: TrackRange, tz: TimeZone, now: Instant): Double {
        val since = range.since(tz, now)
            ?: // Open-ended range: use the cap.
            return MAX_WINDOW_HOURS
        val before = range.before(tz)
        val upper = before ?: now
        // If the upper bound lies before since, this is negative and the clamp lifts the window to
        // 6 h.
        val seconds = (upper - since).inWholeSeconds
        return clampHours(seconds / 3600.0)
    }

    /** Thresholds for the active range (1% / 5% / 15% of the clamped window). */
    fun thresholds(range: TrackRange, tz: TimeZone = TimeZone.currentSystemDefault(), now: Instant = Clock.System.now()): Thresholds {
        val windowSeconds = effectiveWindowHours(range, tz, now) * 3600
        // For example, a 24 h window is 86,400 s, giving a floor of 864 s, medium at 4,320 s and
        // long at 12,960 s.
        return Thresholds(floorSeconds = windowSeconds * 0.01, mediumSeconds = windowSeconds * 0.05, longSeconds = windowSeconds * 0.15)
    }
}
