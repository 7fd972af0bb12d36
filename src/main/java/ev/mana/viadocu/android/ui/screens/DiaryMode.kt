package ev.mana.viadocu.android.ui.screens

/**
 * Private to this file, so nothing outside DiaryMode.kt can refer to it.
 */
private enum class DiaryMode { LIST, CALENDAR }
