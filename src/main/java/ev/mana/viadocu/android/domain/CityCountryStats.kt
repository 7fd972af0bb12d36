/*
 * Aggregates already-loaded location points into per-city and per-country visit totals, and turns
 * a two-letter country code into a flag emoji. Each aggregation makes one pass over the points and
 * fills a mutable bucket per key with the point count, earliest and latest timestamp and set of
 * local calendar days; country buckets also collect city names. It then drops buckets below the
 * minimum point count or time span, maps the rest to immutable result records and sorts them.
 * Buckets live only inside one call, so nothing is shared between calls.
 */
package ev.mana.viadocu.android.domain

import java.util.Locale
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Чистые ф-ции для расчёта списков стран и городов посещений
 * на основе уже-загруженных точек (без справочных таблиц).
 */
object CityCountryStats {
    /** Дефолт: ≥ 3 точек и ≥ 5 минут реального присутствия. */
    const val DEFAULT_MIN_POINTS = 3
    /**
     * Span is measured from the earliest to the latest point of a bucket, not as summed presence;
     * with these defaults, three points spread over four minutes are dropped.
     */
    const val DEFAULT_MIN_SPAN_MINUTES = 5

    /** Лёгкая запись точки. */
    data class PointLike(
        val recordedAt: Instant,
        val city: String?,
        val country: String?,
        val countryCode: String?,
    )

    data class CityTotal(
        val city: String,
        val countryCode: String?,
        val countryName: String?,
        val pointCount: Int,
        val firstSeenAt: Instant,
        val lastSeenAt: Instant,
        val distinctDays: Int,
    )

    /**
     * cityCount counts distinct non-empty city strings seen under this code, compared
     * case-sensitively.
     */
    data class CountryTotal(
        val countryCode: String,
        val countryName: String?,
        val pointCount: Int,
        val firstSeenAt: Instant,
        val lastSeenAt: Instant,
        val distinctDays: Int,
        val cityCount: Int,
    )

    /** Накопитель по паре «город + код страны». */
    private data class CityBucket(
        val city: String,
        val countryCode: String?,
        var countryName: String?,
        var points: Int,
        var first: Instant,
        var last: Instant,
        val days: MutableSet<LocalDate>,
    )

    /** Накопитель по коду страны. */
    private data class CountryBucket(
        val countryCode: String,
        var countryName: String?,
        var points: Int,
        var first: Instant,
        var last: Instant,
        val days: MutableSet<LocalDate>,
        val cities: MutableSet<String>,
    )

    fun flagEmoji(countryCode: String?): String {
        val code = countryCode?.uppercase(Locale.ROOT) ?: return ""
        /**
         * Returns empty for null, a wrong length or any character outside A–Z after uppercasing,
         * such as "d1".
         */
        if (code.length != 2 || code.any { it !in 'A'..'Z' }) return ""
        return buildString {
            // Each letter maps to its Unicode regional indicator symbol by offset from 'A': for
            // "de", 'D' gives U+1F1E9 and 'E' gives U+1F1EA, which render together as a flag;
            // toChars yields a surrogate pair per letter.
            for (ch in code) append(Character.toChars(ch.code - 'A'.code + 0x1F1E6))
        }
    }

    /**
     * Points without a city are skipped; a point with a city but no country code still counts.
     */
    fun cities(
        points: List<PointLike>,
        tz: TimeZone = TimeZone.currentSystemDefault(),
        minPoints: Int = DEFAULT_MIN_POINTS,
        minSpanMinutes: Int = DEFAULT_MIN_SPAN_MINUTES,
    ): List<CityTotal> {
        val byKey = HashMap<String, CityBucket>()
        for (p in points) {
            val city = p.city
            if (city.isNullOrEmpty()) continue
            val code = p.countryCode
            // Null and empty codes produce the same key, so they merge into one bucket, which
            // keeps the countryCode of the first such point.
            val key = "$city|${code ?: ""}"
            // The day depends on tz, so the same instants can give a different distinctDays in
            // another zone.
            val day = p.recordedAt.toLocalDateTime(tz).date
            val existing = byKey[key]
            if (existing == null) {
                byKey[key] = CityBucket(city, code, p.country, 1, p.recordedAt, p.recordedAt, mutableSetOf(day))
            } else {
                existing.points += 1
                if (p.recordedAt < existing.first) existing.first = p.recordedAt
                if (p.recordedAt > existing.last) existing.last = p.recordedAt
                existing.days.add(day)
                // countryName becomes the first non-null name in list order, not the earliest by
                // time.
                if (existing.countryName == null) existing.countryName = p.country
            }
        }
        // Widened to Long before multiplying.
        val minSpanS = minSpanMinutes * 60L
        // Both conditions must hold, so a lone point (span 0) survives only when minSpanMinutes ≤
        // 0 and minPoints ≤ 1; survivors sort by pointCount, ties by later lastSeenAt, both
        // descending.
        return byKey.values
            .filter { (it.last - it.first).inWholeSeconds >= minSpanS && it.points >= minPoints }
            .map {
                CityTotal(
                    city = it.city,
                    countryCode = it.countryCode,
                    countryName = it.countryName,
                    pointCount = it.points,
                    firstSeenAt = it.first,
                    lastSeenAt = it.last,
                    distinctDays = it.days.size,
                )
            }
            .sortedWith(compareByDescending<CityTotal> { it.pointCount }.thenByDescending { it.lastSeenAt })
    }

    /**
     * Same pipeline as cities, keyed only by country code; points without a code are skipped even
     * when they carry a city.
     */
    fun countries(
        points: List<PointLike>,
        tz: TimeZone = TimeZone.currentSystemDefault(),
        minPoints: Int = DEFAULT_MIN_POINTS,
        minSpanMinutes: Int = DEFAULT_MIN_SPAN_MINUTES,
    ): List<CountryTotal> {
        val byCode = HashMap<String, CountryBucket>()
        for (p in points) {
            val code = p.countryCode
            if (code.isNullOrEmpty()) continue
            val day = p.recordedAt.toLocalDateTime(tz).date
            val b = byCode[code]
            if (b == null) {
                val cities = mutableSetOf<String>()
                // The first point also seeds the city set, so its city is counted.
                p.city?.let { if (it.isNotEmpty()) cities.add(it) }
                byCode[code] = CountryBucket(
                    code, p.country, 1, p.recordedAt, p.recordedAt, mutableSetOf(day), cities,
                )
                // Skips the update block below, which would otherwise count the first point twice.
                continue
            }
            b.points += 1
            if (p.recordedAt < b.first) b.first = p.recordedAt
            if (p.recordedAt > b.last) b.last = p.recordedAt
            b.days.add(day)
            p.city?.let { if (it.isNotEmpty()) b.cities.add(it) }
            if (b.countryName == null) b.countryName = p.country
        }
        // Same thresholds and descending sort order as in cities.
        val minSpanS = minSpanMinutes * 60L
        return byCode.values
            .filter { (it.last - it.first).inWholeSeconds >= minSpanS && it.points >= minPoints }
            .map {
                CountryTotal(
                    countryCode = it.countryCode,
                    countryName = it.countryName,
                    pointCount = it.points,
                    firstSeenAt = it.first,
                    lastSeenAt = it.last,
                    distinctDays = it.days.size,
                    cityCount = it.cities.size,
                )
            }
            .sortedWith(compareByDescending<CountryTotal> { it.pointCount }.thenByDescending { it.lastSeenAt })
    }
}
