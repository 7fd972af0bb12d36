package ev.mana.viadocu.android.domain

import kotlinx.datetime.TimeZone
import kotlinx.datetime.Instant
import kotlinx.datetime.toLocalDateTime

/**
 * Builds per-day [DayDigest]s from a trip's points, newest day first.
 *
 * Points are grouped by their local calendar date in [tz]; days whose [DayRecap] has no data
 * are skipped.
 */
object DayDigestBuilder {
    fun build(
        points: List<RecapPoint>,
        firstVisitForCell: Map<String, Instant>,
        totalCellCount: Int,
        tz: TimeZone = TimeZone.currentSystemDefault(),
    ): List<DayDigest> =
        points.groupBy { it.recordedAt.toLocalDateTime(tz).date }
            .keys
            .sortedDescending()
            .mapNotNull { date ->
                val dayPoints = points.filter { it.recordedAt.toLocalDateTime(tz).date == date }
                // totalCellCount is passed through unchanged, so every day is compared against the
                // whole trip.
                val recap = DayRecapBuilder.build(dayPoints, firstVisitForCell, totalCellCount, tz)
                // The id parts are not zero-padded: month 3, day 7 gives "year-3-7". Days with
                // fewer than two points are dropped.
                if (recap.hasData) DayDigest("${date.year}-${date.monthNumber}-${date.dayOfMonth}", date, recap) else null
            }
}
