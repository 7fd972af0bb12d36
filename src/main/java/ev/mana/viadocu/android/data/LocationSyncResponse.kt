/*
 * Serializable holder of three integer counts, where any field missing from the input decodes as
 * 0.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.Serializable

@Serializable
data class LocationSyncResponse(
    val accepted: Int = 0,
    val duplicates: Int = 0,
    val total: Int = 0,
)
