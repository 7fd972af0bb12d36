/*
 * Shows a single outing looked up by id. It rebuilds every outing from all trackRepo points with
 * OutingBuilder, exactly as the diary does, then picks the one whose id matches. The screen shows
 * its time range, its recap rows and an osmdroid map with the track drawn as a polyline and zoomed
 * to the track's bounds. Every emission of the points flow rebuilds the outings. The MapView is
 * created once and detached when the screen leaves composition.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ev.mana.viadocu.android.ViadocuApp
import ev.mana.viadocu.android.data.toRecapPoint
import ev.mana.viadocu.android.domain.Coord
import ev.mana.viadocu.android.domain.GeoBounds
import ev.mana.viadocu.android.domain.OutingBuilder
import ev.mana.viadocu.android.domain.VisitedCells
import ev.mana.viadocu.android.ui.theme.MapPalette
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Polyline

/** Ein Ausflug: Zeitraum, Rückblick und seine Spur auf der Karte. */
@Composable
fun OutingDetailScreen(outingId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val container = remember { (context.applicationContext as ViadocuApp).container }
    val points by container.trackRepo.points.collectAsState()
    // The time zone is captured once. It drives outing grouping, the title date and the time range
    // alike.
    val zone = remember { TimeZone.currentSystemDefault() }
    // Gebaut wie im Tagebuch, damit die ids übereinstimmen.
    val outing = remember(points, outingId) {
        val recapPoints = points.map { it.toRecapPoint() }
        // Visited-cell figures are computed over all points, not just this outing's, so the outing
        // and its id come out the same as in the diary.
        OutingBuilder.build(recapPoints, VisitedCells.firstVisitByCell(recapPoints), VisitedCells.totalCellCount(recapPoints), zone)
            .firstOrNull { it.id == outingId }
    }
    // The title is the start date's section label. If the id no longer matches any outing, it
    // falls back to "Ausflug".
    val title = outing?.let { daySectionLabel(it.start.toLocalDateTime(zone).date, zone) } ?: "Ausflug"
    SubScreenScaffold(title, onBack) {
        if (outing == null) {
            Text("Ausflug nicht gefunden.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Returning early leaves only the not-found text. No recap or map is composed.
            return@SubScreenScaffold
        }
        Text(timeRange(outing, zone), style = MaterialTheme.typography.titleLarge)
        RecapRows(outing.recap)

        val track = remember(outing) { outing.points.map { GeoPoint(it.latitude, it.longitude) } }
        // bounds can be null, and in that case the map is neither centred nor zoomed below.
        val bounds = remember(outing) { GeoBounds.of(outing.points.map { Coord(it.latitude, it.longitude) }) }
        // Remembered without a key, so the same MapView survives recompositions and the
        // AndroidView factory simply returns it.
        val map = remember {
            MapView(context).apply {
                setTileSource(MapStyle.STANDARD.source)
                setMultiTouchControls(true)
                // Zoom 15 is only the starting value until the bounding-box zoom runs.
                controller.setZoom(15.0)
            }
        }
        // When the screen leaves composition, onDetach releases the map's resources.
        DisposableEffect(Unit) { onDispose { map.onDetach() } }
        // update runs on every recomposition. It removes earlier polylines before adding one, so
        // tracks never stack up.
        AndroidView(
            factory = { map },
            modifier = Modifier.fillMaxWidth().height(280.dp),
            update = { mv ->
                mv.overlays.removeAll { it is Polyline }
                mv.overlays.add(Polyline(mv).apply {
                    setPoints(track)
                    outlinePaint.color = MapPalette.trailNewArgb
                    outlinePaint.strokeWidth = 9f
                })
                bounds?.let { b ->
                    mv.controller.setCenter(GeoPoint(b.centerLat, b.centerLng))
                    // The zoom is posted so it runs after layout, once the view has a size. The
                    // box is enlarged by a factor of 1.4 with a 40-pixel border. Any exception is
                    // swallowed, which leaves the centre set above.
                    mv.post { runCatching { mv.zoomToBoundingBox(BoundingBox(b.maxLat, b.maxLng, b.minLat, b.minLng).increaseByScale(1.4f), false, 40) } }
                }
                mv.invalidate()
            },
        )
    }
}
