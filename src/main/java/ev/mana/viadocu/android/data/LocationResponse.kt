package ev.mana.viadocu.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One stored location from GET /api/v1/locations; [id] is the client_id it was synced with.
 * Optional measurements and geocode fields decode as null when absent.
 */
@Serializable
data class LocationResponse(
    val id: String,
    @SerialName("recorded_at") val recordedAt: String,
    val latitude: Double,
    val longitude: Double,
    @SerialName("accuracy_m") val accuracyM: Double? = null,
    @SerialName("altitude_m") val altitudeM: Double? = null,
    @SerialName("speed_mps") val speedMps: Double? = null,
    @SerialName("heading_deg") val headingDeg: Double? = null,
    val source: String = "foreground",
    val city: String? = null,
    val country: String? = null,
    @SerialName("country_code") val countryCode: String? = null,
)
