package ev.mana.viadocu.android.ui.screens

/** Liefert für jedes Listenelement keinen Inhaltstyp (null). */
private object PlacesListNoContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null type, so all items share one type.
     */
    override fun invoke(item: Any?): Any? = null
}
