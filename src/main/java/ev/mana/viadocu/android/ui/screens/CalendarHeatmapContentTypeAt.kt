/*
 * Turns an item content-type function into an index-based one through items[index].
 */
package ev.mana.viadocu.android.ui.screens

private class CalendarHeatmapContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any?  = contentType(items[index])
}
