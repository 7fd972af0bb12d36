package ev.mana.viadocu.android.ui.screens

import androidx.compose.runtime.MutableState

import ev.mana.viadocu.android.data.StatsResponse
import ev.mana.viadocu.android.di.AppContainer
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads the stats. Any failure sets them to null.
 */
internal suspend fun loadStats(
  container: AppContainer,
  stats: MutableState<StatsResponse?>,
) {
  // On any failure the old stats are replaced by null, not kept. Cancellation is thrown on, so
  // the stats stay and the caller stops.
  stats.value = runCatching { container.client.fetchStats() }
    .onFailure { if (it is CancellationException) throw it }.getOrNull()
}
