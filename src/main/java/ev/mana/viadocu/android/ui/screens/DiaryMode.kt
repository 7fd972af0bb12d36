package ev.mana.viadocu.android.ui.screens

/**
 * The Tagebuch's two views: the outing list and the calendar heatmap.
 */
internal enum class DiaryMode { LIST, CALENDAR }
