/*
 * Shows the recorded location track on an osmdroid map with saved places, a time-range filter, a
 * recap sheet and a start/pause control for recording. Track points, recording state and sign-in
 * state arrive as flows from the app container. Whenever points, places or the range change,
 * computeDerived runs off the main thread and yields a MapDerived that the screen reads for
 * distance, bounds, point count and recap input. A LaunchedEffect then passes that result to
 * renderOverlays, which rebuilds the track, halo and pin overlays on the single MapView kept for
 * the composition's lifetime. Long presses and the add-place button share one handler that adds a
 * place and reloads the list, and the map's lifecycle follows the screen's resume, pause and
 * disposal.
 */
package ev.mana.viadocu.android.ui.screens

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.compose.runtime.DisposableEffect
import ev.mana.core.auth.AuthStatus
import ev.mana.viadocu.android.LocationService
import ev.mana.viadocu.android.ViadocuApp
import ev.mana.viadocu.android.data.Place
import ev.mana.viadocu.android.data.toRecapPoint
import ev.mana.viadocu.android.data.db.LocationEntity
import ev.mana.viadocu.android.domain.Coord
import ev.mana.viadocu.android.domain.DayRecap
import ev.mana.viadocu.android.domain.DayRecapBuilder
import ev.mana.viadocu.android.domain.DiscoverySegments
import ev.mana.viadocu.android.domain.Geo
import ev.mana.viadocu.android.domain.GeoBounds
import ev.mana.viadocu.android.domain.PlaceDwellHeat
import ev.mana.viadocu.android.domain.PlaceTimeStats
import ev.mana.viadocu.android.domain.RecapFormat
import ev.mana.viadocu.android.domain.RecapPoint
import ev.mana.viadocu.android.domain.TrackRange
import ev.mana.viadocu.android.domain.TrackSegment
import ev.mana.viadocu.android.domain.TrackSimplify
import ev.mana.viadocu.android.domain.VisitedCells
import ev.mana.viadocu.android.ui.theme.MapPalette
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

/** Map screen: track, places and recording controls for the selected range. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapScreen() {
    val context = LocalContext.current
    // The cast assumes the application object is a ViadocuApp; any other application class makes
    // it throw when the screen is first composed.
    val container = remember { (context.applicationContext as ViadocuApp).container }
    val scope = rememberCoroutineScope()
    val points by container.trackRepo.points.collectAsState()
    val recording by container.trackRepo.recording.collectAsState()
    val authStatus by container.auth.status.collectAsState()
    val signedIn = authStatus is AuthStatus.SignedIn
    // Remembered without keys, so the zone is read once per composition and a system zone change
    // is not seen until the screen is composed anew.
    val zone = remember { TimeZone.currentSystemDefault() }

    var places by remember { mutableStateOf(emptyList<Place>()) }
    var statusMessage by remember { mutableStateOf<String?>(null) }
    var range by remember { mutableStateOf(TrackRange.TODAY) }
    var showRecap by remember { mutableStateOf(false) }
    var showLayers by remember { mutableStateOf(false) }
    var style by remember { mutableStateOf(MapStyle.STANDARD) }
    // Starts true so that the first derived result with bounds zooms the map to the track; it is
    // cleared only once a zoom has been scheduled.
    var pendingRecenter by remember { mutableStateOf(true) }

    // A change to points, places or range cancels any running computation and starts a new one on
    // Dispatchers.Default; the previous result stays on screen meanwhile, and MapDerived.EMPTY is
    // shown until the first result arrives.
    val derived by produceState(MapDerived.EMPTY, points, places, range) {
        value = withContext(Dispatchers.Default) {
            computeDerived(points, places, range, zone)
        }
    }

    // Änderung der Range soll direkt sichtbar werden.
    LaunchedEffect(range) { pendingRecenter = true }

    // Orte beim Fortsetzen laden, sofern angemeldet.
    LifecycleResumeEffect(signedIn) {
        // Runs on every resume and again whenever signedIn flips; a failed list() is swallowed and
        // leaves the current places as they were.
        if (signedIn) {
            scope.launch {
                runCatching { container.placeRepo.list() }.onSuccess { places = it }
            }
        }
        // Nothing needs undoing on pause, but the effect block has to end with an onPauseOrDispose
        // call.
        onPauseOrDispose { }
    }

    // Latest long-press handler for the map event receiver (osmdroid keeps the instance).
    val onLongPress = rememberUpdatedState<(GeoPoint) -> Unit> { p ->
        if (!signedIn) {
            // When signed out, a long press only shows this hint and no place is created.
            statusMessage = "Zum Anlegen von Orten im Konto-Tab anmelden."
        } else {
            scope.launch {
                // Reloads the full list so the new place shows up with the id the repository
                // assigned; a failed reload shows as an error like a failed add.
                runCatching { container.placeRepo.addAt(p); container.placeRepo.list() }
                    .onSuccess {
                        // Clearing the message drops any earlier error.
                        places = it
                        statusMessage = null
                    }
                    .onFailure { statusMessage = it.message }
            }
        }
    }

    // Only the two location results decide whether recording starts, so a refused notification
    // permission does not block it; if both location permissions are refused, nothing happens and
    // no message appears.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result ->
        val fine = result[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
            result[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        if (fine) LocationService.start(context)
    }

    // Built once and reused across recompositions; the starting zoom and center apply only until
    // the first recenter onto the track bounds.
    val mapView = remember {
        MapView(context).apply {
            setTileSource(MapStyle.STANDARD.source)
            setMultiTouchControls(true)
            controller.setZoom(13.0)
            controller.setCenter(GeoPoint(47.6614, 9.1758))
            overlays.add(
                MapEventsOverlay(object : MapEventsReceiver {
                    // Returning false leaves single taps unconsumed, so other overlays such as
                    // markers can still handle them.
                    override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean = false
                    // The overlay is built once, so it reads the State's current value to call the
                    // newest lambda with the current signedIn; returning true consumes the long
                    // press.
                    override fun longPressHelper(p: GeoPoint?): Boolean {
                        if (p != null) onLongPress.value(p)
                        return true
                    }
                }),
            )
        }
    }
    // Added after the events overlay; renderOverlays removes only polylines, markers and polygons,
    // so both of these survive every redraw.
    val myLocationOverlay = remember {
        MyLocationNewOverlay(GpsMyLocationProvider(context), mapView).also { mapView.overlays.add(it) }
    }

    // Map-View-Lifecycle exakt am Compose-Lifecycle ausrichten.
    LifecycleResumeEffect(Unit) {
        mapView.onResume()
        // Wrapped in runCatching so that an exception from enabling location updates does not
        // break the resume.
        runCatching { myLocationOverlay.enableMyLocation() }
        // Stops location updates before pausing the map, mirroring the order used on resume.
        onPauseOrDispose {
            myLocationOverlay.disableMyLocation()
            mapView.onPause()
        }
    }
    DisposableEffect(Unit) {
        // Detaches the map when MapScreen leaves composition; the remembered view is never reused
        // after that.
        onDispose { mapView.onDetach() }
    }

    // Render trail + places whenever their data changes.
    LaunchedEffect(derived, places) {
        // Keyed on places as well as derived, so pins move as soon as the place list reloads;
        // their dwell colours follow once the derived recompute, which also depends on places,
        // finishes.
        renderOverlays(mapView, context, derived.segments, derived.lastPoint, places, derived.dwell)
        if (pendingRecenter) {
            // With no bounds, because no point falls in the range, the flag stays set, so the next
            // result that has points still zooms to them.
            derived.bounds?.let { b ->
                val bbox = BoundingBox(b.maxLat, b.maxLng, b.minLat, b.minLng)
                // Posting defers the zoom until the view has been laid out; increaseByScale(1.4f)
                // widens the box around its center and 80 is a pixel border, so the track stays
                // off the edges.
                mapView.post {
                    runCatching { mapView.zoomToBoundingBox(bbox.increaseByScale(1.4f), false, 80) }
                }
                pendingRecenter = false
            }
        }
        // Changes to the overlay list are not drawn by themselves, so the view is invalidated
        // after every rebuild.
        mapView.invalidate()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The factory returns the remembered view, so recomposition never creates a second map.
        AndroidView(
            factory = { mapView },
            modifier = Modifier.fillMaxSize(),
            // Tile-Source nur ersetzen, wenn sich der Stil wirklich geändert hat.
            update = { mv ->
                if (mv.tileProvider.tileSource != style.source) {
                    // The map starts on MapStyle.STANDARD, matching the initial style, so nothing
                    // is swapped until the user picks another layer.
                    mv.setTileSource(style.source)
                }
            },
        )

        // Karten-Ebenen wählen.
        Box(modifier = Modifier.align(Alignment.TopEnd).padding(12.dp)) {
            RoundMapButton(Icons.Filled.Layers, "Ebenen", onClick = { showLayers = true })
            DropdownMenu(expanded = showLayers, onDismissRequest = { showLayers = false }) {
                // One menu item per MapStyle entry; choosing one sets style, which triggers the
                // update block above, and closes the menu.
                MapStyle.entries.forEach { s ->
                    DropdownMenuItem(
                        text = { Text(s.label) },
                        onClick = { style = s; showLayers = false },
                    )
                }
            }
        }

        // Controls spanning the bottom.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.End,
        ) {
            // When there is neither a GPS fix nor a point in the range, the center button does
            // nothing.
            FabCluster(
                onCenter = {
                    // Bevorzugt den echten GPS-Fix; ohne Fix fällt's auf den letzten
                    // aufgezeichneten Punkt zurück.
                    val loc = myLocationOverlay.myLocation
                        ?: derived.lastPoint?.let { GeoPoint(it.latitude, it.longitude) }
                    if (loc != null) mapView.controller.animateTo(loc)
                },
                onAddPlace = { onLongPress.value(GeoPoint(mapView.mapCenter.latitude, mapView.mapCenter.longitude)) },
            )
            Spacer(Modifier.height(12.dp))
            // Hinweis oder Fehler zum Ort-Anlegen.
            statusMessage?.let {
                Surface(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, tonalElevation = 3.dp) {
                    Text(it, modifier = Modifier.padding(12.dp))
                }
                Spacer(Modifier.height(8.dp))
            }
            // Zeitraum-Chips.
            RangeBar(
                range = range,
                onSelect = { range = it; statusMessage = null },
                hasMany = derived.filteredCount >= 2,
                onCustom = { showRecap = true },
            )
            Spacer(Modifier.height(10.dp))
            // Primary record button.
            RecordingButton(
                recording = recording,
                liveDistance = if (recording) distanceLabel(derived.distanceMeters) else null,
                onClick = {
                    if (recording) {
                        // Stopping needs no permission, so the service is stopped directly.
                        LocationService.stop(context)
                    } else {
                        val perms = buildList {
                            add(Manifest.permission.ACCESS_FINE_LOCATION)
                            add(Manifest.permission.ACCESS_COARSE_LOCATION)
                            // POST_NOTIFICATIONS exists only from API 33, so older devices are
                            // asked only for location.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                add(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        }
                        permissionLauncher.launch(perms.toTypedArray())
                    }
                },
            )
        }
    }

    if (showRecap) {
        // Rebuilt only when derived changes, and only while the sheet is open.
        val recap = remember(derived) {
            DayRecapBuilder.build(derived.filteredPoints, derived.firstVisit, derived.totalCells, zone)
        }
        RecapSheet(recap, rangeLabel = range.label, onDismiss = { showRecap = false })
    }
}

@Composable
private fun RoundMapButton(icon: ImageVector, desc: String, onClick: () -> Unit) {
    // The whole 44dp circle is the click target; desc becomes the icon's content description.
    Surface(
        modifier = Modifier.size(44.dp).clickable(onClick = onClick),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
        tonalElevation = 3.dp,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(icon, desc, tint = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
private fun FabCluster(onCenter: () -> Unit, onAddPlace: () -> Unit) {
    // Übereinander, horizontal zentriert.
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Center sits above add-place in the stack; both use the shared round button style.
        RoundMapButton(Icons.Filled.MyLocation, "Auf Standort zentrieren", onCenter)
        RoundMapButton(Icons.Filled.Place, "Ort hinzufügen", onAddPlace)
    }
}

@Composable
private fun RangeBar(
    range: TrackRange,
    onSelect: (TrackRange) -> Unit,
    hasMany: Boolean,
    onCustom: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The weight gives the chips the remaining width, so the recap button stays pinned at the
        // end while the chips scroll sideways.
        Row(
            modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip per TrackRange entry; the selected chip is the one equal to the current
            // range.
            TrackRange.entries.forEach { r ->
                FilterChip(selected = r == range, onClick = { onSelect(r) }, label = { Text(r.label) })
            }
        }
        // Rückblick-Button: öffnet den Recap für den gewählten Zeitraum.
        if (hasMany) {
            Surface(
                modifier = Modifier.size(38.dp).clickable(onClick = onCustom),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
                tonalElevation = 3.dp,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.Insights, null, tint = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}

@Composable
private fun RecordingButton(recording: Boolean, liveDistance: String?, onClick: () -> Unit) {
    // While recording, the button takes the warning colour so the pause state stands out from the
    // start state.
    val container = if (recording) MapPalette.warning else MaterialTheme.colorScheme.primary
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = CircleShape,
        color = container,
        tonalElevation = 4.dp,
        shadowElevation = 4.dp,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(if (recording) Icons.Filled.Pause else Icons.Filled.PlayArrow, null, tint = MaterialTheme.colorScheme.onPrimary)
            Spacer(Modifier.width(8.dp))
            Text(
                if (recording) "Pause" else "Tracking starten",
                color = MaterialTheme.colorScheme.onPrimary,
                fontWeight = FontWeight.SemiBold,
            )
            // The distance suffix is shown only when the caller passes one, which MapScreen does
            // only while recording.
            if (liveDistance != null) {
                Text(" · $liveDistance", color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.85f))
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RecapSheet(recap: DayRecap, rangeLabel: String, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().padding(20.dp)) {
            Text("Rückblick · $rangeLabel", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(16.dp))
            // Whether there is enough data comes from DayRecap.hasData; without it only the hint
            // text is shown.
            if (recap.hasData) {
                RecapRows(recap)
            } else {
                Text("Noch zu wenige Punkte für einen Rückblick.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/** Die Kennzahlen eines Rückblicks, eine Zeile je Wert. */
@Composable
internal fun RecapRows(recap: DayRecap) {
    // Emits rows with no container of its own, so they stack in whatever layout the caller
    // provides, here the sheet's Column.
    RecapRow("Strecke", RecapFormat.km(recap.distanceMeters))
    RecapRow("Neuer Weg", "${RecapFormat.km(recap.newDistanceMeters)} · ${RecapFormat.percent(recap.newDistanceFraction)}")
    RecapRow("Neue Ecken", recap.newCellCount.toString())
    RecapRow("Dauer", RecapFormat.duration(recap.durationSeconds))
    RecapRow("Entfernteste", RecapFormat.km(recap.farthestMeters))
    RecapRow("Punkte", recap.pointCount.toString())
    // The loop-diversity row is left out entirely when the value is null.
    recap.loopDiversity?.let { RecapRow("Rundweg-Vielfalt", RecapFormat.percent(it)) }
}

@Composable
internal fun RecapRow(label: String, value: String) {
    // SpaceBetween puts the label at the start and the value at the end of the full width.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontWeight = FontWeight.Medium)
    }
}

/**
 * Converts the stored epoch milliseconds into an Instant for range checks and dwell stats.
 */
private fun LocationEntity.recordedAtInstant(): Instant =
    Instant.fromEpochMilliseconds(recordedAtEpochMs)

// Unter 1 km in Metern, sonst in Kilometern mit einer Nachkommastelle.
private fun distanceLabel(meters: Double): String =
    if (meters < 1000.0) "%.0f m".format(meters) else "%.1f km".format(meters / 1000)

/* ---------- Derived (off main thread) ---------- */

private fun computeDerived(
    entities: List<LocationEntity>,
    places: List<Place>,
    range: TrackRange,
    tz: TimeZone,
): MapDerived {
    // Taken once so that the range filter and the dwell thresholds are judged against the same
    // moment.
    val now = Clock.System.now()
    val all = entities.map { it.toRecapPoint() }
    // First visits and the cell total are computed over the whole history, not only the range, so
    // a segment counts as new only if its cells were first reached inside it.
    val firstVisit = VisitedCells.firstVisitByCell(all)
    val totalCells = VisitedCells.totalCellCount(all)
    // filter keeps the list order, so the newest-first order of the input carries through to
    // coords.
    val filtered = entities.filter { range.contains(it.recordedAtInstant(), tz, now) }
    val filteredPoints = filtered.map { it.toRecapPoint() }
    val coords = filtered.map { Coord(it.latitude, it.longitude) }
    // Segments are split by first visit before simplification, so simplifying never merges new and
    // known stretches.
    val segments = TrackSimplify.simplifySegments(
        DiscoverySegments.build(filteredPoints, firstVisit, tz),
    )
    // Verweildauer je Ort im gefilterten Zeitraum → Halo-Farbe.
    val dwell = computeDwell(filtered, places, range, tz, now)
    return MapDerived(
        filteredCount = filtered.size,
        // Points arrive newest first, so the first one is the latest fix.
        lastPoint = coords.firstOrNull(),
        bounds = GeoBounds.of(coords),
        filteredPoints = filteredPoints,
        firstVisit = firstVisit,
        totalCells = totalCells,
        segments = segments,
        distanceMeters = Geo.totalDistanceMeters(coords),
        dwell = dwell,
    )
}

/** Verweildauer (PlaceTimeStats) je Ort im gefilterten Zeitraum → Heat-Level. */
private fun computeDwell(
    filtered: List<LocationEntity>,
    places: List<Place>,
    range: TrackRange,
    tz: TimeZone,
    now: Instant,
): Map<String, PlaceDwellHeat.Level> {
    // With no places there is nothing to rate, so the point conversion and aggregation are
    // skipped.
    if (places.isEmpty()) return emptyMap()
    val points = filtered.map { PlaceTimeStats.PointLike(it.recordedAtInstant(), it.latitude, it.longitude) }
    val placeLikes = places.map {
        PlaceTimeStats.PlaceLike(it.id, it.name, it.latitude, it.longitude, it.radiusM, it.icon)
    }
    val totals = PlaceTimeStats.aggregate(points, placeLikes)
    val thresholds = PlaceDwellHeat.thresholds(range, tz, now)
    // Places missing from the totals get no entry here and are drawn as NONE; if two totals share
    // an id, associate keeps the last one.
    return totals.associate { it.place.id to thresholds.level(it.totalSeconds) }
}

/**
 * The when covers all four levels, so adding a level to PlaceDwellHeat.Level fails to compile
 * until it is given a colour here.
 */
private fun dwellArgb(level: PlaceDwellHeat.Level): Int =
    when (level) {
        PlaceDwellHeat.Level.NONE -> MapPalette.dwellNone
        PlaceDwellHeat.Level.SHORT -> MapPalette.dwellShort
        PlaceDwellHeat.Level.MEDIUM -> MapPalette.dwellMedium
        PlaceDwellHeat.Level.LONG -> MapPalette.dwellLong
    }.toArgb()

/* ---------- Overlay rendering ---------- */

private fun renderOverlays(
    map: MapView,
    context: Context,
    segments: List<TrackSegment>,
    lastPoint: Coord?,
    places: List<Place>,
    dwell: Map<String, PlaceDwellHeat.Level>,
) {
    // The removeAll below clears every Polyline, Marker and Polygon, whoever added it, while the
    // events and my-location overlays stay in the list.
    val ov = map.overlays
    // Alte Track-, Pin- und Halo-Overlays entfernen.
    ov.removeAll { it is Polyline || it is Marker || it is Polygon }

    // Ort-Halo zuerst (liegt unter Linie und Pin).
    for (place in places) {
        // Places without a dwell entry fall back to NONE, so each place always gets a halo.
        val argb = dwellArgb(dwell[place.id] ?: PlaceDwellHeat.Level.NONE)
        ov.add(
            Polygon(map).apply {
                // A circle of radiusM metres around the place, matching the radius used for the
                // dwell stats.
                points = Polygon.pointsAsCircle(GeoPoint(place.latitude, place.longitude), place.radiusM.toDouble())
                // Keeps the RGB of the level colour and replaces only the alpha byte; 0xFF3366CC
                // becomes 0x243366CC for the fill and 0x8C3366CC for the outline, so the fill is
                // fainter than the outline.
                fillPaint.color = (argb and 0x00FFFFFF) or 0x24000000
                // 0x8C000000 is too large for an Int and is read as a Long literal, so toInt() is
                // needed before the or.
                outlinePaint.color = (argb and 0x00FFFFFF) or 0x8C000000.toInt()
                outlinePaint.strokeWidth = 3f
            },
        )
    }

    // polylines is index-aligned with segments, which the second pass relies on.
    val polylines = segments.map { seg -> seg.coordinates.map { GeoPoint(it.latitude, it.longitude) } }
    // Pass 1: Casing unter allen Segmenten.
    for (pts in polylines) {
        // A segment with fewer than two points cannot form a line and is skipped in both passes.
        if (pts.size < 2) continue
        // All casings go in before any fill so that, where segments meet, a wide casing never
        // covers a neighbouring fill; 14 against 9 leaves a 2.5 px border on each side.
        ov.add(Polyline(map).apply {
            setPoints(pts)
            outlinePaint.color = MapPalette.casingArgb
            outlinePaint.strokeWidth = 14f
        })
    }
    // Pass 2: alle Füllungen zuletzt.
    segments.forEachIndexed { i, seg ->
        val pts = polylines[i]
        if (pts.size < 2) return@forEachIndexed
        ov.add(Polyline(map).apply {
            setPoints(pts)
            // New stretches and already-known stretches get different trail colours.
            outlinePaint.color = if (seg.isNew) MapPalette.trailNewArgb else MapPalette.trailKnownArgb
            outlinePaint.strokeWidth = 9f
        })
    }

    // Pins are added after the lines so they draw on top of the track.
    for (place in places) {
        val argb = dwellArgb(dwell[place.id] ?: PlaceDwellHeat.Level.NONE)
        ov.add(Marker(map).apply {
            position = GeoPoint(place.latitude, place.longitude)
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            // The pin uses the same dwell colour as the halo under it.
            icon = MapMarkers.placePin(context, 28, argb, place.icon)
            title = place.name
        })
    }
    // The latest point is added last, so it draws above every pin and line; infoWindow set to null
    // means tapping it opens no bubble.
    if (lastPoint != null) {
        ov.add(Marker(map).apply {
            position = GeoPoint(lastPoint.latitude, lastPoint.longitude)
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            icon = MapMarkers.circle(context, 16, MapPalette.trailNewArgb, Color.WHITE, 2f)
            infoWindow = null
        })
    }
}
