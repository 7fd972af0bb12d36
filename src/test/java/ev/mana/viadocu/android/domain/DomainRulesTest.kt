/*
 * Unit tests of the pure domain rules behind the map, diary and places. They run in UTC on
 * synthetic points placed by second offsets from t0. Covered are outing splitting, day recaps with
 * new distance and loops, the thresholds for cities and countries, place visit totals, track
 * ranges with dwell-heat bands, track simplification and the discovery grid's cell bounds. Only
 * rangesAndDwellBands uses the system zone and the real clock.
 */
package ev.mana.viadocu.android.domain

import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.toInstant
import kotlinx.datetime.todayIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the map, diary and places rest on. */
class DomainRulesTest {
    private val utc = TimeZone.UTC
    private val t0 = Instant.parse("2024-05-01T10:00:00Z")
    /**
     * Turns an offset in seconds into an instant, so at(60) is t0 plus one minute.
     */
    private fun at(seconds: Long) = Instant.fromEpochSeconds(t0.epochSeconds + seconds)
    private fun p(seconds: Long, lat: Double, lng: Double = 9.17) = RecapPoint(lat, lng, at(seconds))

    @Test
    fun outingsSplitAfterMoreThanTheGapNewestFirstAndDropSinglePoints() {
        // The gaps between points are 60, 2700 and 2701 s. Only the last gap is over the limit, so
        // the first three points stay together and the fourth stands alone.
        val points = listOf(p(0, 47.66), p(60, 47.661), p(60 + 2700, 47.662), p(60 + 2700 + 2701, 47.7))
        val outings = OutingBuilder.build(points, emptyMap(), 0, utc)
        // a gap of exactly 2700 s stays in the outing; the lone last point forms no outing
        assertEquals(1, outings.size)
        assertEquals(at(0), outings.single().start)
        assertEquals(3, outings.single().recap.pointCount)

        // A point 60 s after the lone one gives it a partner, and the result lists the newer
        // outing first.
        val two = OutingBuilder.build(points + p(60 + 2700 + 2701 + 60, 47.701), emptyMap(), 0, utc)
        assertEquals(listOf(at(60 + 2700 + 2701), at(0)), two.map { it.start })
    }

    @Test
    fun recapCountsNewDistanceAndLoops() {
        val out = (0..4).map { p(it * 60L, 47.66 + it * 0.001) }
        // The way back covers latitude steps 3, 2, 1 and 0, so the walk ends where it began. Nine
        // points a minute apart span 8 × 60 = 480 s.
        val back = (5..8).map { p(it * 60L, 47.66 + (8 - it) * 0.001) }
        val walk = out + back
        val fresh = DayRecapBuilder.build(walk, emptyMap(), 0, utc)
        // With no known cells, every metre of the walk counts as new.
        assertEquals(fresh.distanceMeters, fresh.newDistanceMeters, 1e-6)
        // out and back on the same cells: a loop without diversity
        assertEquals(0.0, fresh.loopDiversity!!, 1e-9)
        assertEquals(480.0, fresh.durationSeconds, 1e-9)

        // cells first visited the day before are known: nothing new
        val known = VisitedCells.firstVisitByCell(walk.map { it.copy(recordedAt = at(it.recordedAt.epochSeconds - t0.epochSeconds - 86_400)) })
        assertEquals(0.0, DayRecapBuilder.build(walk, known, known.size, utc).newDistanceMeters, 1e-9)
        // a one-way walk is no loop
        assertNull(DayRecapBuilder.build(out, emptyMap(), 0, utc).loopDiversity)
    }

    @Test
    fun citiesAndCountriesNeedThreePointsOverFiveMinutes() {
        fun pt(min: Long, city: String, cc: String) = CityCountryStats.PointLike(at(min * 60), city, "Land $cc", cc)
        // Konstanz has three points spanning 0 to 5 minutes, which passes the rule. Kreuzlingen's
        // three points span only 4 minutes, from 10 to 14, which fails it.
        val points = listOf(pt(0, "Konstanz", "DE"), pt(2, "Konstanz", "DE"), pt(5, "Konstanz", "DE")) +
            listOf(pt(10, "Kreuzlingen", "CH"), pt(12, "Kreuzlingen", "CH"), pt(14, "Kreuzlingen", "CH"))
        assertEquals(listOf("Konstanz"), CityCountryStats.cities(points, utc).map { it.city })
        val countries = CityCountryStats.countries(points, utc)
        assertEquals(listOf("DE"), countries.map { it.countryCode })
        // Germany has one city, because only Konstanz qualified.
        assertEquals(1, countries.single().cityCount)
        // A lowercase code still yields a flag, while a code containing a digit yields the empty
        // string.
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA", CityCountryStats.flagEmoji("de"))
        assertEquals("", CityCountryStats.flagEmoji("D1"))
    }

    @Test
    fun placeVisitsEndAtGapsAndOutsideTheRadius() {
        // Both places have a 100 m radius, and Fern lies about 38 km north of Zuhause.
        val home = PlaceTimeStats.PlaceLike("h", "Zuhause", 47.66, 9.17, 100, null)
        val far = PlaceTimeStats.PlaceLike("f", "Fern", 48.0, 9.17, 100, null)
        fun pt(s: Long, lat: Double) = PlaceTimeStats.PointLike(at(s), lat, 9.17)
        // The home time adds up to 600 s from the first pair, plus 300 s after the 1801 s pause,
        // plus 0 s for the lone point at 4100. That makes 900 s over three visits, with the 47.7
        // point about 4.4 km outside in between.
        val points = listOf(
            pt(0, 47.66), pt(600, 47.6601), // 10 min at home
            pt(600 + 1801, 47.66), pt(600 + 1801 + 300, 47.66), // after a pause: a second visit of 5 min
            pt(4000, 47.7), pt(4100, 47.66), // outside, then a single point back home
        )
        val totals = PlaceTimeStats.aggregate(points, listOf(far, home))
        // Fern is listed first in the input, but the totals put Zuhause first, and Fern stays in
        // the list with zero visits.
        assertEquals(listOf("h", "f"), totals.map { it.place.id })
        assertEquals(900.0, totals[0].totalSeconds, 1e-9)
        assertEquals(3, totals[0].visitCount)
        assertEquals(0, totals[1].visitCount)
        // 47.67 is about 1.1 km from home, well outside its 100 m radius.
        assertNull(PlaceTimeStats.nearestPlace(pt(0, 47.67), listOf(home)))
    }

    @Test
    fun rangesAndDwellBands() {
        val zone = TimeZone.currentSystemDefault()
        val now = Clock.System.now()
        val todayStart = Clock.System.todayIn(zone).atStartOfDayIn(zone)
        val yesterdayNoon = Clock.System.todayIn(zone).minus(DatePeriod(days = 1))
            .let { LocalDateTime(it.year, it.monthNumber, it.dayOfMonth, 12, 0).toInstant(zone) }
        assertTrue(TrackRange.YESTERDAY.contains(yesterdayNoon, zone, now))
        assertFalse(TrackRange.YESTERDAY.contains(todayStart, zone, now))
        assertTrue(TrackRange.TODAY.contains(todayStart, zone, now))
        assertFalse(TrackRange.TODAY.contains(yesterdayNoon, zone, now))
        assertTrue(TrackRange.ALL.contains(Instant.fromEpochSeconds(0), zone, now))

        // ALL uses the 30-day cap: bands at 1 %, 5 % and 15 % of 720 h
        val all = PlaceDwellHeat.thresholds(TrackRange.ALL, zone, now)
        // The floor is 720 h × 3600 s × 1 % = 25,920 s, which equals 720 × 36. The level is NONE
        // one second below the floor and SHORT exactly at it.
        assertEquals(720 * 36.0, all.floorSeconds, 1e-6)
        assertEquals(PlaceDwellHeat.Level.NONE, all.level(720 * 36.0 - 1))
        assertEquals(PlaceDwellHeat.Level.SHORT, all.level(720 * 36.0))
        assertEquals(PlaceDwellHeat.Level.LONG, all.level(720 * 3600 * 0.15))
        // a day-long window is never shorter than 6 h
        assertTrue(PlaceDwellHeat.thresholds(TrackRange.TODAY, zone, todayStart).floorSeconds >= 6 * 36.0)
    }

    @Test
    fun simplifyKeepsEndsAndBendsBeyondEpsilon() {
        // Eleven collinear points 0.0001° apart shrink to just the two ends.
        val straight = (0..10).map { Coord(47.66 + it * 0.0001, 9.17) }
        assertEquals(listOf(straight.first(), straight.last()), TrackSimplify.simplify(straight))
        // The inserted point sits 0.001° east, about 75 m at this latitude, and it survives
        // simplification at the default tolerance.
        val bend = straight.take(6) + Coord(47.6605, 9.1710) + straight.drop(6)
        assertTrue(Coord(47.6605, 9.1710) in TrackSimplify.simplify(bend))
    }

    @Test
    fun aCellsBoundsHoldItsPointFarFromTheZeroMeridian() {
        // a row's longitude step follows the row, not the point's own latitude
        val (lat, lng) = 60.0001 to 170.0001
        // The bounds of the cell that holds the point must contain that point, with the lower
        // edges inclusive and the upper edges exclusive.
        val b = DiscoveryGrid.bounds(DiscoveryGrid.cellId(lat, lng))!!
        assertTrue(lat >= b.minLat && lat < b.maxLat && lng >= b.minLng && lng < b.maxLng)
    }
}
