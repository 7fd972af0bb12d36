/*
 * Fills in city and country fields for stored locations using the platform Geocoder. enrich takes
 * up to 400 rows from missingCity, groups them by rounded coordinates, reverse-geocodes one point
 * per group on the IO dispatcher and writes the result to every row of that group with setGeocode.
 */
package ev.mana.viadocu.android.data

import android.content.Context
import android.location.Address
import android.location.Geocoder
import ev.mana.viadocu.android.data.db.LocationDao
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GeocodingEnricher(
    context: Context,
    private val dao: LocationDao,
) {
    private val appContext = context.applicationContext

    /**
     * maxGroups caps successful groups, not attempted ones, because failed or nameless lookups
     * skip the counter.
     */
    suspend fun enrich(maxGroups: Int = 20) = withContext(Dispatchers.IO) {
        if (!Geocoder.isPresent()) return@withContext
        val candidates = dao.missingCity(limit = 400)
        if (candidates.isEmpty()) return@withContext

        val geocoder = Geocoder(appContext, Locale.getDefault())

        // Bucket by ~0.01° so each Geocoder lookup covers a neighborhood of points
        // instead of being called per-fix.
        val buckets = candidates.groupBy { bucketKey(it.latitude, it.longitude) }

        var processed = 0
        for ((_, cluster) in buckets) {
            if (processed >= maxGroups) break
            // The first point stands in for its whole group, so every row there gets its address.
            val sample = cluster.first()
            val address: Address? = runCatching {
                @Suppress("DEPRECATION")
                geocoder.getFromLocation(sample.latitude, sample.longitude, 1)?.firstOrNull()
            }.getOrNull()
            if (address == null) continue

            // Prefer city-level over admin-level names.
            val city = address.locality ?: address.subAdminArea ?: address.adminArea
            if (city.isNullOrEmpty()) continue
            dao.setGeocode(
                ids = cluster.map { it.clientId },
                city = city,
                country = address.countryName,
                cc = address.countryCode,
            )
            processed++
        }
    }

    /**
     * Rounds to two decimals in the default locale, so 52.5163, 13.3777 becomes "52.52,13.38".
     */
    private fun bucketKey(lat: Double, lng: Double): String = String.format("%.2f,%.2f", lat, lng)
}
