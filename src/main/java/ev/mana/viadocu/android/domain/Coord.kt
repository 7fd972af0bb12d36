package ev.mana.viadocu.android.domain

/** Ein Punkt auf der Karte, in Grad. */
data class Coord(val latitude: Double, val longitude: Double)
