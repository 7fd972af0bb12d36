/*
 * Turns a selected date range into instant bounds in a given time zone: since gives an inclusive
 * lower bound, before gives an exclusive upper bound, and contains checks a timestamp against
 * both.
 */
package ev.mana.viadocu.android.domain

import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.todayIn

/**
 * Gemeinsamer Datumsfilter.
 * ALL = kompletter Korpus.
 */
enum class TrackRange(val label: String) {
    TODAY("Heute"),
    YESTERDAY("Gestern"),
    LAST_7_DAYS("7 Tage"),
    LAST_30_DAYS("30 Tage"),
    ALL("Alle");

    /** Untere Grenze (inkl.), oder null für ALL. */
    fun since(tz: TimeZone, now: Instant): Instant? {
        // The calendar date comes from the system clock, so the TODAY and YESTERDAY bounds do not
        // depend on the passed now.
        val today = Clock.System.todayIn(tz)
        return when (this) {
            TODAY -> today.atStartOfDayIn(tz)
            YESTERDAY -> today.minus(DatePeriod(days = 1)).atStartOfDayIn(tz)
            // Subtracts calendar days in tz, so across a daylight-saving change the wall-clock
            // time of now is kept.
            LAST_7_DAYS -> now.minus(7, DateTimeUnit.DAY, tz)
            LAST_30_DAYS -> now.minus(30, DateTimeUnit.DAY, tz)
            ALL -> null
        }
    }

    /**
     * Obergrenze (exklusiv), oder null. Nur Gestern hat eine Obergrenze.
     */
    fun before(tz: TimeZone): Instant? {
        return when (this) {
            YESTERDAY -> Clock.System.todayIn(tz).atStartOfDayIn(tz)
            else -> null
        }
    }

    /** Liegt ein Zeitstempel innerhalb des Zeitraums? */
    fun contains(date: Instant, tz: TimeZone, now: Instant): Boolean {
        since(tz, now)?.let { if (date < it) return false }
        before(tz)?.let { if (date >= it) return false }
        return true
    }
}
