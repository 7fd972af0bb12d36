/*
 * A serializable location record, where SerialName maps properties to snake_case JSON keys such as
 * client_id and accuracy_m.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncItem(
    @SerialName("client_id") val clientId: String,
    @SerialName("recorded_at") val recordedAt: String,
    val latitude: Double,
    val longitude: Double,
    @SerialName("accuracy_m") val accuracyM: Double? = null,
    val source: String = "android",
)
