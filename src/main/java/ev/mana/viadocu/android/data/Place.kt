package ev.mana.viadocu.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A place of the user as the API returns it. Radius defaults to 100 like [PlaceCreate]; icon and
 * notes are null when unset.
 */
@Serializable
data class Place(
    val id: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    @SerialName("radius_m") val radiusM: Int = 100,
    val notes: String? = null,
    val icon: String? = null,
)
