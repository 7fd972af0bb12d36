/*
 * Wraps decoded city visits and a count, defaulting to an empty list and zero when missing.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CityVisitListResponse(
    val items: List<CityVisitResponse> = emptyList(),
    val count: Int = 0,
)
