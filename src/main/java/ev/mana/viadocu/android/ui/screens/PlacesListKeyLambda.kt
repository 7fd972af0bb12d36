/*
 * Maps an index to the key computed for the item there.
 */
package ev.mana.viadocu.android.ui.screens

private class PlacesListKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
