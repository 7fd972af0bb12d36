/*
 * Key function returning null for any item, so position-based default keys apply.
 */
package ev.mana.viadocu.android.ui.screens

private object CalendarHeatmapDefaultKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any?  = null
}
