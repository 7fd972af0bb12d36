package ev.mana.viadocu.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of a POST /api/v1/locations/sync batch; client_id makes a resend a duplicate, not a
 * second row.
 */
@Serializable
data class LocationSyncItem(
    @SerialName("client_id") val clientId: String,
    @SerialName("recorded_at") val recordedAt: String,
    val latitude: Double,
    val longitude: Double,
    @SerialName("accuracy_m") val accuracyM: Double? = null,
    @SerialName("altitude_m") val altitudeM: Double? = null,
    @SerialName("speed_mps") val speedMps: Double? = null,
    @SerialName("heading_deg") val headingDeg: Double? = null,
    val source: String,
    val city: String? = null,
    val country: String? = null,
    @SerialName("country_code") val countryCode: String? = null,
)
