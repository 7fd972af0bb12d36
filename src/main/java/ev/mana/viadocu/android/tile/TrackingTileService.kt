/*
 * Quick Settings tile that toggles location recording. onClick reads the recording flag from the
 * trackRepo in the app container and then stops or starts LocationService, and refresh copies that
 * flag into the tile's state and label. Starting needs fine location permission; without it, a tap
 * opens MainActivity in a new task and collapses the panel. Both methods cast applicationContext
 * to ViadocuApp to reach the container.
 */
package ev.mana.viadocu.android.tile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

import androidx.core.content.ContextCompat

import ev.mana.viadocu.android.LocationService
import ev.mana.viadocu.android.MainActivity
import ev.mana.viadocu.android.ViadocuApp

// Quick-Settings-Kachel zum Starten und Stoppen der Aufzeichnung.
class TrackingTileService : TileService() {

    override fun onStartListening() {
        super.onStartListening()
        // Brings the tile in line with the current recording flag each time the system starts
        // listening to it, because recording may have changed while the tile was not shown.
        refresh()
    }

    override fun onClick() {
        super.onClick()
        val container = (applicationContext as ViadocuApp).container
        val recording = container.trackRepo.recording.value
        if (recording) {
            LocationService.stop(this)
        } else {
            if (hasLocationPermission()) {
                LocationService.start(this)
            } else {
                // Ohne Standortberechtigung stattdessen die MainActivity öffnen.
                val intent = Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivityAndCollapse(intent)
            }
        }
        refresh()
    }

    private fun refresh() {
        // qsTile can be null, and in that case refresh returns without changing anything.
        val tile = qsTile ?: return
        val container = (applicationContext as ViadocuApp).container
        val recording = container.trackRepo.recording.value
        tile.state = if (recording) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.label = if (recording) "Aufzeichnung läuft" else "Viadocu aufzeichnen"
        tile.updateTile()
    }

    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
    }
}
