package ev.mana.viadocu.android.ui.screens

import androidx.compose.runtime.MutableState

import ev.mana.viadocu.android.data.StatsResponse
import ev.mana.viadocu.android.di.AppContainer

/**
 * Loads the stats. Any failure sets them to null.
 */
internal suspend fun loadStats(
  container: AppContainer,
  stats: MutableState<StatsResponse?>,
) {
  // On any failure the old stats are replaced by null, not kept. runCatching also catches
  // cancellation.
  stats.value = runCatching { container.client.fetchStats() }.getOrNull()
}
