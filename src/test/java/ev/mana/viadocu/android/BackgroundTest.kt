package ev.mana.viadocu.android

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.service.quicksettings.Tile
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.compose
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import ev.mana.viadocu.android.data.GeocodingEnricher
import ev.mana.viadocu.android.data.db.SyncStates
import ev.mana.viadocu.android.tile.TrackingTileService
import ev.mana.viadocu.android.widget.TrackWidget
import ev.mana.viadocu.android.work.SyncWorker
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Recording, background sync, geocoding, the track bridge, the tile and the widget. */
@RunWith(AndroidJUnit4::class)
class BackgroundTest : AppTest() {
    private val shadowApp get() = shadowOf(app)
    private val locationService = ComponentName(app, LocationService::class.java)

    private fun waitForRows(count: Int) {
        val deadline = System.currentTimeMillis() + 10_000
        while (runBlocking { container.locationDao.all().size } < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun locationServiceRecordsFixesUntilStopped() {
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildService(LocationService::class.java).create()
        assertTrue(container.trackRepo.recording.value)
        assertEquals("Viadocu zeichnet auf", shadowOf(controller.get()).lastForegroundNotification.extras.getString("android.title"))

        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 47.66; longitude = 9.17; accuracy = 8f; time = System.currentTimeMillis()
        })
        waitForRows(1)
        val stored = runBlocking { container.locationDao.all() }.single()
        assertEquals(47.66, stored.latitude, 1e-9)
        assertEquals(8.0, stored.accuracyM!!, 1e-9)
        assertEquals(SyncStates.PENDING, stored.syncState)

        controller.destroy()
        assertFalse(container.trackRepo.recording.value)
    }

    @Test
    fun syncWorkerSendsPendingRows() = runBlocking {
        signInNewAccount()
        container.locationDao.upsert(row(1_700_000_000_000L, 47.0, 9.0))
        val worker = TestListenableWorkerBuilder<SyncWorker>(app).build()
        assertTrue(worker.doWork() is ListenableWorker.Result.Success)
        assertEquals(SyncStates.SYNCED, container.locationDao.all().single().syncState)
    }

    /** A geocoder that knows one town. */
    @Implements(Geocoder::class)
    class KonstanzGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.GERMANY).apply { locality = "Konstanz"; countryName = "Deutschland"; countryCode = "DE" })

        companion object {
            @Implementation @JvmStatic fun isPresent() = true
        }
    }

    @Test
    @Config(shadows = [KonstanzGeocoder::class])
    fun geocodingFillsCityAndCountry() = runBlocking {
        container.locationDao.upsert(row(1_700_000_000_000L, 47.66, 9.17))
        GeocodingEnricher(app, container.locationDao).enrich()
        val stored = container.locationDao.all().single()
        assertEquals(listOf("Konstanz", "Deutschland", "DE"), listOf(stored.city, stored.country, stored.countryCode))
    }

    @Test
    fun trackBridgeStartsStopsOrOpensTheApp() {
        fun bridge(start: Boolean) = Robolectric.buildActivity(
            TrackControlActivity::class.java,
            Intent(app, TrackControlActivity::class.java).putExtra(TrackControlActivity.EXTRA_START, start),
        ).create()

        bridge(true)
        val opened = shadowApp.nextStartedActivity
        assertEquals(MainActivity.ACTION_DEEP_START_TRACKING, opened.action)
        assertEquals(MainActivity::class.java.name, opened.component!!.className)

        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        bridge(true)
        assertEquals(locationService, shadowApp.nextStartedService.component)
        bridge(false)
        assertEquals(locationService, shadowApp.nextStoppedService.component)
    }

    @Test
    fun tileTogglesRecordingAndShowsTheState() {
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val tile = Robolectric.buildService(TrackingTileService::class.java).create().get()
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        tile.onClick()
        assertEquals(locationService, shadowApp.nextStartedService.component)

        container.trackRepo.setRecording(true)
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        assertEquals("Aufzeichnung läuft", tile.qsTile.label)
        tile.onClick()
        assertEquals(locationService, shadowApp.nextStoppedService.component)
    }

    @Test
    fun widgetShowsStatePointsAndPending() = runBlocking {
        container.auth.signOut()
        container.locationDao.upsert(row(1_700_000_000_000L, 47.0, 9.0))
        container.locationDao.upsert(row(1_700_000_060_000L, 47.001, 9.0))
        container.trackRepo.setRecording(true)
        val deadline = System.currentTimeMillis() + 10_000
        while (container.trackRepo.syncCounts.value.pending < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)

        val view = TrackWidget().compose(app, size = DpSize(200.dp, 120.dp)).apply(app, FrameLayout(app))
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            if (v is TextView) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(view)
        assertTrue("$texts", texts.containsAll(listOf("● Aufnahme läuft", "2 Punkte erfasst", "2 offen")))
    }
}
