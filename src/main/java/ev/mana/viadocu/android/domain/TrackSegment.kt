package ev.mana.viadocu.android.domain

/** Ein fortlaufendes zusammenhängendes Fahrtstück. */
data class TrackSegment(
    val id: Int,
    val isNew: Boolean,
    /** GPS-Punkte dieser Fahrt-Teilstrecke. */
    val coordinates: List<Coord>,
)
