package ev.mana.viadocu.android.mana

/**
 * Ein Lieferanten-/Bibliotheksnachweis.
 *
 * @param why WARUM dieser Lieferant hier verwendet wird — ein Lizenznachweis
 *   allein erklärt das nicht (z.B. "OpenTopoMap für die Topo-Ebene").
 * @param url Homepage des Lieferanten.
 */
data class ManaCredit(
    val category: String,
    val name: String,
    val description: String? = null,
    val license: String? = null,
    val url: String? = null,
    val why: String? = null,
)
