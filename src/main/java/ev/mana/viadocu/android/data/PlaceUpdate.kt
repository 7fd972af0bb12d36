/*
 * Holds optional changes to a place, each defaulting to null; unlike PlaceCreate, it has no kind
 * field and no Serializable annotation.
 */
package ev.mana.viadocu.android.data

data class PlaceUpdate(
    val name: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val radiusM: Int? = null,
    val address: String? = null,
    val notes: String? = null,
    val icon: String? = null,
)
