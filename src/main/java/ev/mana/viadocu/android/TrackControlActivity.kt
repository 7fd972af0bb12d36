/*
 * Works as an invisible trampoline. It reads the start extra, starts or stops LocationService,
 * then finishes at once without a transition. When asked to start without fine location, it opens
 * MainActivity with the deep-start action instead.
 */
package ev.mana.viadocu.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat

/**
 * Unsichtbare Start/Stopp-Brücke: startet oder stoppt das Tracking je nach
 * [EXTRA_START].
 *
 * Startet das Tracking nur, wenn die Standortberechtigung schon erteilt ist;
 * fehlt sie, öffnet sich die MainActivity.
 */
class TrackControlActivity : ComponentActivity() {

    companion object {
        const val EXTRA_START = "ev.mana.viadocu.TRACK_START"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra or null intent counts as a start request.
        val doStart = intent?.getBooleanExtra(EXTRA_START, true) ?: true
        // Any exception from the service calls or the launch is swallowed, so finish() still runs.
        runCatching {
            if (doStart) {
                if (hasLocation()) {
                    LocationService.start(this)
                } else {
                    startActivity(
                        Intent(this, MainActivity::class.java)
                            .setAction(MainActivity.ACTION_DEEP_START_TRACKING)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                }
            } else {
                LocationService.stop(this)
            }
        }
        finish()
        // Zero for both animations keeps the bridge from flashing on screen.
        overridePendingTransition(0, 0)
    }

    /**
     * Only fine location is checked here, while MainActivity also requires coarse and, from API
     * 33, notifications.
     */
    private fun hasLocation(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
}
