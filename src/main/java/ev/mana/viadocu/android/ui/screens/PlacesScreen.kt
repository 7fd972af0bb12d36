/*
 * Places tab with three views chosen by filter chips. The places view lists the user's server
 * places with time totals that PlaceTimeStats derives from recorded points. It also offers a
 * button that creates a place at the newest point, and an edit dialog per place. The cities and
 * countries views are computed by CityCountryStats from the city and country fields of the points.
 * Places load only while signed in. reload is shared by the initial load, creation and editing,
 * and each updated list recomputes the totals.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ev.mana.core.auth.AuthStatus
import ev.mana.viadocu.android.ViadocuApp
import ev.mana.viadocu.android.data.Place
import ev.mana.viadocu.android.data.PlaceUpdate
import ev.mana.viadocu.android.data.ViadocuClient
import ev.mana.viadocu.android.domain.CityCountryStats
import ev.mana.viadocu.android.domain.PlaceTimeStats
import ev.mana.viadocu.android.i18n.ViadocuStrings
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant

/**
 * Orte-Tab: eigene Orte mit Verweildauer, dazu Städte und Länder aus den
 * aufgezeichneten Punkten.
 */
@Composable
fun PlacesScreen() {
    val context = LocalContext.current
    val container = remember { (context.applicationContext as ViadocuApp).container }
    val scope = rememberCoroutineScope()
    val points by container.trackRepo.points.collectAsState()
    val authStatus by container.auth.status.collectAsState()
    val signedIn = authStatus is AuthStatus.SignedIn
    var placeScope by remember { mutableStateOf(PlaceScope.PLACES) }
    var places by remember { mutableStateOf(emptyList<Place>()) }
    var editing by remember { mutableStateOf<Place?>(null) }
    // A failed load is ignored, so places keeps its previous list and no error is shown.
    val reload: suspend () -> Unit = { runCatching { container.placeRepo.list() }.onSuccess { places = it } }

    // The effect is keyed on signedIn. Signing in loads the places and signing out empties the
    // list.
    LaunchedEffect(signedIn) { if (signedIn) reload() else places = emptyList() }

    // Totals are recomputed only when the points or places change. Point times are converted from
    // epoch milliseconds to Instants.
    val totals = remember(points, places) {
        PlaceTimeStats.aggregate(
            points.map { PlaceTimeStats.PointLike(Instant.fromEpochMilliseconds(it.recordedAtEpochMs), it.latitude, it.longitude) },
            places.map { PlaceTimeStats.PlaceLike(it.id, it.name, it.latitude, it.longitude, it.radiusM, it.icon) },
        )
    }
    // The cities and countries are both keyed on this single converted list, so the conversion
    // runs once per points update.
    val cityPoints = remember(points) {
        points.map { CityCountryStats.PointLike(Instant.fromEpochMilliseconds(it.recordedAtEpochMs), it.city, it.country, it.countryCode) }
    }
    val cities = remember(cityPoints) { CityCountryStats.cities(cityPoints) }
    val countries = remember(cityPoints) { CityCountryStats.countries(cityPoints) }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // There is one chip per PlaceScope entry. Tapping a chip replaces placeScope, which
            // switches the list below.
            PlaceScope.entries.forEach { s ->
                FilterChip(selected = s == placeScope, onClick = { placeScope = s }, label = { Text(s.label) })
            }
        }
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when (placeScope) {
                // When signed out, the places view shows only a hint and neither the button nor
                // the list.
                PlaceScope.PLACES -> if (!signedIn) {
                    item { Hint("Zum Anlegen von Orten im Konto-Tab anmelden.") }
                } else {
                    item {
                        // Die Punkte kommen neueste zuerst.
                        val last = points.firstOrNull()
                        // The button is disabled when there are no points. Otherwise it creates
                        // the place at the newest point and then calls reload.
                        Button(
                            onClick = { last?.let { scope.launch { createPlaceAndReload(container, it, reload) } } },
                            enabled = last != null,
                        ) { Text("Ort am letzten Punkt anlegen") }
                    }
                    // The hint shows when no totals were computed. The list below then has zero
                    // items.
                    if (totals.isEmpty()) item { Hint("Noch keine Orte.") }
                    // The sum of all places' seconds is handed to every row along with its own
                    // total.
                    val aggregate = totals.sumOf { it.totalSeconds }
                    // Tapping a row sets editing, which opens the edit dialog for that place.
                    val content = PlacesListItemLambda(totals, aggregate, places) { editing = it }
                    items(totals.size) { index -> content(this, index) }
                }
                PlaceScope.CITIES -> {
                    if (cities.isEmpty()) item { Hint("Noch keine Städte.") }
                    // Each city is shown as its own card, and the hint covers the empty case.
                    items(cities.size) { index -> CityCard(cities[index]) }
                }
                PlaceScope.COUNTRIES -> {
                    if (countries.isEmpty()) item { Hint("Noch keine Länder.") }
                    // Country rows use the shared item lambda built from the country totals.
                    val content = CountriesListItemLambda(countries)
                    items(countries.size) { index -> content(this, index) }
                }
            }
        }
    }

    // The dialog is shown while a place is being edited. A successful change closes it and reloads
    // the list.
    editing?.let { place ->
        PlaceEditDialog(place, container.client, onDismiss = { editing = null }) {
            editing = null
            scope.launch { reload() }
        }
    }
}

@Composable
private fun Hint(text: String) {
    // Muted text used for the empty and signed-out states.
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun CityCard(total: CityCountryStats.CityTotal) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(total.city, style = MaterialTheme.typography.titleMedium)
            // The country name falls back to the code, or to nothing if the code is null. The unit
            // is singular only for one, so 1 gives "1 Tag" and 3 gives "3 Tage".
            Text(
                "${CityCountryStats.flagEmoji(total.countryCode)} ${total.countryName ?: total.countryCode.orEmpty()} · " +
                    "${total.distinctDays} ${if (total.distinctDays == 1) "Tag" else "Tage"} · ${total.pointCount} Punkte",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Inhalt der Länderkarte: Flagge und Name, darunter Städte, Tage und Punkte. */
@Composable
internal fun CountryCardContent(total: CityCountryStats.CountryTotal) {
    Column(Modifier.padding(16.dp)) {
        // The code is used directly here without orEmpty.
        Text(
            "${CityCountryStats.flagEmoji(total.countryCode)} ${total.countryName ?: total.countryCode}",
            style = MaterialTheme.typography.titleMedium,
        )
        // The same singular rule applies to cities and days, for example "1 Stadt · 2 Tage".
        Text(
            "${total.cityCount} ${if (total.cityCount == 1) "Stadt" else "Städte"} · " +
                "${total.distinctDays} ${if (total.distinctDays == 1) "Tag" else "Tage"} · ${total.pointCount} Punkte",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Ort bearbeiten (Name, Icon, Radius, Notiz) oder archivieren; [onChanged] nach Erfolg. */
@Composable
private fun PlaceEditDialog(place: Place, client: ViadocuClient, onDismiss: () -> Unit, onChanged: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The fields are keyed on place, so opening the dialog for a different place resets them to
    // that place's values.
    val name = remember(place) { mutableStateOf(place.name) }
    val icon = remember(place) { mutableStateOf(place.icon.orEmpty()) }
    val radius = remember(place) { mutableStateOf(place.radiusM.toString()) }
    val notes = remember(place) { mutableStateOf(place.notes.orEmpty()) }
    // The error is not keyed on place, so it stays until the dialog leaves composition.
    var error by remember { mutableStateOf<String?>(null) }
    // run launches the action, calls onChanged on success and sets the error on failure. After a
    // failure the dialog stays open.
    val run: (suspend () -> Unit) -> Unit = { action ->
        scope.launch {
            runCatching { action() }
                .onSuccess { onChanged() }
                .onFailure { error = "${ViadocuStrings.stateActionFailed}: ${it.message}" }
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Ort bearbeiten") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Field(name, "Name", KeyboardType.Text)
                Field(icon, "Icon (Emoji)", KeyboardType.Text)
                Field(radius, "Radius (m)", KeyboardType.Number)
                Field(notes, "Notiz", KeyboardType.Text)
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                run {
                    // A blank name is sent as null. A radius that does not parse is sent as null,
                    // so "abc" or "" becomes null while " 250 " becomes 250. Notes go as typed,
                    // and the icon is trimmed and may be empty.
                    client.updatePlace(
                        place.id,
                        PlaceUpdate(
                            name = name.value.trim().ifEmpty { null },
                            radiusM = radius.value.trim().toIntOrNull(),
                            notes = notes.value,
                            icon = icon.value.trim(),
                        ),
                    )
                }
            }) { Text(ViadocuStrings.actionSave) }
        },
        dismissButton = {
            Row {
                // Archiving goes through the same run, so success closes the dialog and reloads
                // the list, just as saving does.
                TextButton(onClick = { run { client.archivePlace(place.id) } }) { Text(ViadocuStrings.actionArchive) }
                TextButton(onClick = onDismiss) { Text(ViadocuStrings.actionCancel) }
            }
        },
    )
}
