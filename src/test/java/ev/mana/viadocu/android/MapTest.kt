package ev.mana.viadocu.android

import android.Manifest
import android.content.ComponentName
import android.os.Looper
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import ev.mana.server.ApiStandInServer
import ev.mana.viadocu.android.ui.theme.MapPalette
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.todayIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MapTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val todayStart = Clock.System.todayIn(TimeZone.currentSystemDefault())
        .atStartOfDayIn(TimeZone.currentSystemDefault()).toEpochMilliseconds() + 60_000

    @Test
    fun mapShowsTheTrackOfTheRangeItsLastPointRecapAndLayers() {
        // the same walk three days ago and today: today's trail is known, not new
        store(walk(todayStart - 3 * 86_400_000L) + walk(todayStart))
        val scenario = compose.launchMain()
        lateinit var map: MapView
        scenario.onActivity { map = findMapView(it.window.decorView)!! }
        compose.waitUntil(10_000) { compose.runOnIdle { map.overlays.any { it is Polyline } } }
        compose.runOnIdle {
            val fills = map.overlays.filterIsInstance<Polyline>().map { it.outlinePaint.color }
            assertEquals(true, MapPalette.trailKnownArgb in fills)
            assertEquals(false, MapPalette.trailNewArgb in fills)
            val last = map.overlays.filterIsInstance<Marker>().single()
            assertEquals(47.66 + 9 * 0.0005, last.position.latitude, 1e-9)
        }

        // the recap button sits beside the range chips
        compose.onNode(
            hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
                SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription),
        ).performClick()
        compose.onNodeWithText("Rückblick · Heute").assertExists()
        compose.onNodeWithText("Punkte").onParent().onChildren().filterToOne(androidx.compose.ui.test.hasText("10")).assertExists()
    }

    @Test
    fun layerMenuSwitchesToTopography() {
        val scenario = compose.launchMain()
        compose.onNodeWithContentDescription("Ebenen").performClick()
        compose.onNodeWithText("Topografie").performClick()
        compose.waitForIdle()
        scenario.onActivity { assertEquals(TileSourceFactory.OpenTopo, findMapView(it.window.decorView)!!.tileProvider.tileSource) }
    }

    @Test
    fun recordButtonStartsTheServiceOncePermittedAndStopsIt() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS,
        )
        compose.launchMain()
        compose.onNodeWithText("Tracking starten").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val service = ComponentName(app, LocationService::class.java)
        assertEquals(service, shadowOf(app).nextStartedService.component)

        // the service reports recording; a fix later, the live distance shows
        container.trackRepo.setRecording(true)
        store(walk(todayStart, count = 3))
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText(" · 111 m")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Pause").performClick()
        assertEquals(service, shadowOf(app).nextStoppedService.component)
    }

    @Test
    fun placeButtonAsksToSignInAndALongPressAddsAPlaceWhenSignedIn() {
        val scenario = compose.launchMain()
        compose.onNodeWithContentDescription("Ort hinzufügen").performClick()
        compose.onNodeWithText("Zum Anlegen von Orten im Konto-Tab anmelden.").assertExists()

        signInNewAccount()
        compose.waitForIdle()
        // a long press in the middle of the map adds the place there
        var center: Double = 0.0
        val longPress = {
            scenario.onActivity { activity ->
                val map = findMapView(activity.window.decorView)!!
                center = map.mapCenter.latitude
                val press = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.width / 2f, map.height / 2f, 0)
                map.overlays.filterIsInstance<MapEventsOverlay>().single().onLongPress(press, map)
            }
        }
        longPress()
        compose.waitUntil(10_000) { runBlocking { container.placeRepo.list() }.isNotEmpty() }
        val place = runBlocking { container.placeRepo.list() }.single()
        assertEquals("Neuer Ort", place.name)
        assertEquals(center, place.latitude, 0.01)

        // the next place is stored, but the reload after it is refused: signed out while the server works
        synchronized(TestServer.server) {
            longPress()
            compose.waitUntil(10_000) {
                Thread.getAllStackTraces().any { (thread, frames) ->
                    thread.state == Thread.State.BLOCKED && frames.any { it.className == ApiStandInServer::class.java.name }
                }
            }
            runBlocking { container.auth.signOut() }
        }
        compose.waitUntil(10_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasText("HTTP 401", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
