/*
 * Describes a city-visit record decoded from snake_case JSON keys with kotlinx.serialization.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and city_id are required; a missing city, timestamps or counts decode as null or zero.
 */
@Serializable
data class CityVisitResponse(
    val id: String,
    @SerialName("city_id") val cityId: String,
    val city: CityRefResponse? = null,
    @SerialName("first_visit_at") val firstVisitAt: String? = null,
    @SerialName("last_visit_at") val lastVisitAt: String? = null,
    @SerialName("visit_count") val visitCount: Int = 0,
    @SerialName("total_locations") val totalLocations: Int = 0,
)
