/*
 * Serializable deletion count, which decodes to 0 when the field is missing.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.Serializable

@Serializable
data class LocationDeleteResponse(
    val deleted: Int = 0,
)
