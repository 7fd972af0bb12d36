/*
 * Turns dates, instants and outing recaps into German display strings for the diary. Each instant
 * is converted to local time in the caller's time zone.
 */
package ev.mana.viadocu.android.ui.screens

import ev.mana.core.time.ManaDate
import ev.mana.viadocu.android.domain.Outing
import ev.mana.viadocu.android.domain.RecapFormat

import kotlin.ranges.coerceAtLeast

import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

internal fun monthName(month: Int): String = ManaDate.monthName(month)

internal fun daysInMonth(
    year: Int,
    month: Int,
): Int {
    val first = LocalDate(year, month, 1)
    val next =
        if (month == 12) LocalDate(year + 1, 1, 1) else LocalDate(year, month + 1, 1)
    // The length is the day before the first of the next month, and December wraps to January of
    // year + 1, so February 2024 yields 29. A month outside 1..12 makes LocalDate throw.
    return next.minus(DatePeriod(days = 1)).dayOfMonth.coerceAtLeast(first.dayOfMonth)
}

internal fun daySectionLabel(
    day: LocalDate,
    tz: TimeZone,
): String {
    // Today is read from the system clock on each call, so the labels shift at local midnight.
    // Older days fall back to the weekday date.
    val today = Clock.System.now().toLocalDateTime(tz).date
    val yesterday = today.minus(DatePeriod(days = 1))
    return when (day) {
        today -> "Heute"
        yesterday -> "Gestern"
        else -> ManaDate.weekdayDate(day)
    }
}

internal fun timeOfDay(
    instant: Instant,
    tz: TimeZone,
): String {
    val local = instant.toLocalDateTime(tz)
    // Zero-padded 24-hour time, e.g. 9:05 becomes 09:05.
    return "%02d:%02d".format(local.hour, local.minute)
}

internal fun timeRange(
    outing: Outing,
    tz: TimeZone,
): String = "${timeOfDay(outing.start, tz)} – ${timeOfDay(outing.end, tz)}"

internal fun outingSummary(outing: Outing): String =
    "${RecapFormat.km(outing.recap.distanceMeters)} · " +
        "${RecapFormat.percent(outing.recap.newDistanceFraction)} neu · " +
        "${outing.recap.newCellCount} Ecken"
