package ev.mana.viadocu.android.data

/**
 * In-memory model of a collected track point.
 */
data class TrackPoint(
    val clientId: String,
    val recordedAtIso: String,
    val latitude: Double,
    val longitude: Double,
    val accuracyM: Double?,
    var synced: Boolean = false,
)
