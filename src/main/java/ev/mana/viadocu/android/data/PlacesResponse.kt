/*
 * Deserialized place list with count; absent fields become empty and zero.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.Serializable

@Serializable
data class PlacesResponse(
    val items: List<Place> = emptyList(),
    val count: Int = 0,
)
