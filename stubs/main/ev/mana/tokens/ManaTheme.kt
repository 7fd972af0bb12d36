// Stand-in for the maker's design tokens ev.mana.tokens (not available here): the colour worlds.
package ev.mana.tokens

/** A colour world: its [id], German [label], seed colours, and whether the theme pass unlocks it. */
enum class ManaTheme(
    val id: String,
    val label: String,
    val primary: Long,
    val secondary: Long,
    val needsPass: Boolean,
) {
    WEGSPUR("wegspur", "Wegspur", 0xFF2176EB, 0xFF3FA36B, false),
    ABENDROT("abendrot", "Abendrot", 0xFFD9502F, 0xFFE3A33B, true),
    MOOS("moos", "Moos", 0xFF4F7A28, 0xFF8A6D3B, true);

    companion object {
        fun byId(id: String?): ManaTheme = entries.firstOrNull { it.id == id } ?: WEGSPUR
    }
}
