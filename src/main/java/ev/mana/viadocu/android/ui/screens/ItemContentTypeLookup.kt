package ev.mana.viadocu.android.ui.screens

/** Maps a lazy-list index to the content type of the item at that index. */
internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // An index outside the range of items throws, so the list must match the lazy list's item
        // count.
        return contentType(items[i])
    }
}
