/*
 * Maps an index to the content type of the item stored there.
 */
package ev.mana.viadocu.android.ui.screens

private class PlacesListContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
