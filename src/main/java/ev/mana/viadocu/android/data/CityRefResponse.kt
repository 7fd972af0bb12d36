/*
 * Holds a serialized city reference; id and name are required, while both country fields become
 * empty strings when absent.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CityRefResponse(
    val id: String,
    val name: String,
    val country: String = "",
    @SerialName("country_code") val countryCode: String = "",
)
