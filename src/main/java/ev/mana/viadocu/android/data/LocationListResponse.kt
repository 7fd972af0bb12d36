/*
 * Serializable location list plus count; missing fields decode to an empty list and zero.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.Serializable

@Serializable
data class LocationListResponse(
    val items: List<LocationResponse> = emptyList(),
    val count: Int = 0,
)
