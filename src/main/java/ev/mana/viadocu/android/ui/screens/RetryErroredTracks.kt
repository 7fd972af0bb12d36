/*
 * Passes the retry of errored tracks straight to the container's track repository.
 */
package ev.mana.viadocu.android.ui.screens

import ev.mana.viadocu.android.di.AppContainer

/** Retries every errored track. */
internal suspend fun retryErroredTracks(container: AppContainer) {
  container.trackRepo.retryErrored()
}
