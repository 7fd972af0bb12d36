/*
 * Turns an item key function into an index-based one through items[index].
 */
package ev.mana.viadocu.android.ui.screens

private class OutingsListKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any?  = key(items[index])
}
