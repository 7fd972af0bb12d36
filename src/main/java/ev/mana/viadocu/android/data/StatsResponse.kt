/*
 * Deserializes statistics from snake_case JSON keys into camelCase properties, each falling back
 * to a default when its key is absent.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both distance fields are read separately, not derived from each other; firstAt and lastAt stay
 * nullable, unparsed strings.
 */
@Serializable
data class StatsResponse(
    @SerialName("point_count") val pointCount: Int = 0,
    @SerialName("distance_m") val distanceM: Double = 0.0,
    @SerialName("distance_km") val distanceKm: Double = 0.0,
    @SerialName("days_active") val daysActive: Int = 0,
    @SerialName("first_at") val firstAt: String? = null,
    @SerialName("last_at") val lastAt: String? = null,
    @SerialName("cities_visited") val citiesVisited: Int = 0,
    @SerialName("places_count") val placesCount: Int = 0,
)
