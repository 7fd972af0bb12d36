package ev.mana.viadocu.android.ui.screens

import ev.mana.viadocu.android.data.PlaceCreate
import ev.mana.viadocu.android.data.db.LocationEntity
import ev.mana.viadocu.android.di.AppContainer
import kotlin.coroutines.cancellation.CancellationException

/** Legt einen neuen Ort am Standort des letzten Punkts per API an und lädt bei Erfolg neu. */
internal suspend fun createPlaceAndReload(
    container: AppContainer,
    last: LocationEntity,
    reload: suspend () -> Unit,
) {
    // Any failure from createPlace is swallowed here, except cancellation, which stops the caller.
    // Reload runs only after a successful create, and an exception from reload itself is not caught.
    runCatching {
        container.client.createPlace(
            PlaceCreate(
                "Neuer Ort",
                last.latitude,
                last.longitude,
            )
        )
    }.onFailure { if (it is CancellationException) throw it }.onSuccess { reload() }
}
