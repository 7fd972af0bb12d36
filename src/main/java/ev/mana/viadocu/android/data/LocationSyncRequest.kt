/*
 * Serializable wrapper that puts LocationSyncItem entries under one items field.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.Serializable

@Serializable
data class LocationSyncRequest(
    val items: List<LocationSyncItem>,
)
