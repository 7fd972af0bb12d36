package ev.mana.viadocu.android.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Liegen zwei Zeitpunkte im selben Kalendertag (in [tz])? */
fun sameDay(a: Instant, b: Instant, tz: TimeZone = TimeZone.currentSystemDefault()): Boolean =
    a.toLocalDateTime(tz).date == b.toLocalDateTime(tz).date
