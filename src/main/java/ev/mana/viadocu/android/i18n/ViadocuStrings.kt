/*
 * Holds the app's German UI labels as constant properties of one object, grouped into shell tabs,
 * search, diary, actions and states, so screens take their text from a single place. Only
 * selectCount builds text from input: with a count of 3 it returns "3 ausgewählt".
 */
package ev.mana.viadocu.android.i18n

// Zentraler String-Katalog der App-Oberfläche: alle UI-Labels als Werte,
// keine Inline-Strings in Composables.
object ViadocuStrings {

    // Shell-Tabs
    val navToday: String = "Heute"
    /**
     * Dest.MAP uses navMap as its tab label, while Dest.DIARY takes tabDiary rather than a nav
     * entry.
     */
    val navMap: String = "Karte"
    val navPlaces: String = "Orte"
    val navDiscover: String = "Entdecken"

    // Topbar / Suche
    val searchClose: String = "Suche schließen"
    // Tagebuch-Tab
    val tabDiary: String = "Tagebuch"

    // Aktions-Labels
    val actionAdd = "Hinzufügen"
    val actionSearch = "Suchen"
    val actionSave = "Speichern"
    val actionCancel = "Abbrechen"
    val actionCopy = "Kopieren"
    val actionShare = "Teilen …"
    /**
     * Same action as actionShare but without the trailing ellipsis.
     */
    val actionShareShort = "Teilen"
    val actionCopyLink = "Link kopieren"
    val actionOpenOriginal = "Original öffnen"
    val actionOpenInBrowser = "Im Browser öffnen"
    val actionBack = "Zurück"
    val actionRefresh = "Aktualisieren"
    val actionDelete = "Löschen"
    val actionArchive = "Archivieren"
    val actionSelect = "Auswählen"
    val actionDone = "Fertig"
    val actionFavorite = "Favorit"
    val actionFavoriteRemove = "Favorit entfernen"
    val actionOk = "OK"
    val actionNone = "Keine"
    val actionRestore = "Wiederherstellen"
    val actionDeselect = "Abwählen"

    // Zustände
    val stateLoading = "Wird geladen"
    val stateActionFailed = "Aktion fehlgeschlagen"

    /** Zählertext für die Mehrfachauswahl. */
    fun selectCount(count: Int): String = "$count ausgewählt"
}
