package ev.mana.viadocu.android.ui.screens

/** Stand des Ort-Stempels im [OrtStampDialog]. */
sealed interface StampStatus {
    /** Wartet auf Bestätigung oder läuft gerade. */
    data object Stamping : StampStatus
    data class Done(val name: String) : StampStatus
    data class Failed(val message: String) : StampStatus
}
