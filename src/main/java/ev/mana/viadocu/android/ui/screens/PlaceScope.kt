package ev.mana.viadocu.android.ui.screens

/** Which slice of the Tagebuch the filter shows: Orte / Städte / Länder. */
enum class PlaceScope(val label: String) {
    /**
     * Each label holds the German name for that scope.
     */
    PLACES("Orte"), CITIES("Städte"), COUNTRIES("Länder"),
}
