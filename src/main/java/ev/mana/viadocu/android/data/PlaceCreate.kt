/*
 * Holds the fields needed to create a place, and is serializable with kotlinx.serialization.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The radius defaults to 100 and is keyed radius_m; optional fields left out stay null.
 */
@Serializable
data class PlaceCreate(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    @SerialName("radius_m") val radiusM: Int = 100,
    val address: String? = null,
    val notes: String? = null,
    val icon: String? = null,
    val kind: String? = null,
)
