/*
 * Runs as a foreground service that asks the system LocationManager for GPS fixes, with a minimum
 * interval of 5 s and a minimum distance of 5 m, and passes each fix with its optional
 * measurements to trackRepo.onLocation. onCreate shows the notification first, then registers the
 * listener, and marks recording true only if registration succeeded. onDestroy unregisters the
 * listener and marks recording false. Each change of the recording flag also launches a widget
 * refresh on a scope that is never cancelled. Other code starts and stops the service through the
 * companion's start and stop.
 */
package ev.mana.viadocu.android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import ev.mana.viadocu.android.widget.TrackWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Vordergrund-Dienst der Aufzeichnung: nimmt GPS-Fixes vom System-[LocationManager]
 * (ohne Play-Services) und legt jeden über `trackRepo.onLocation` in Room ab.
 * Solange er läuft, steht `recording` auf true und eine Benachrichtigung ist sichtbar.
 */
class LocationService : Service(), LocationListener {

    /**
     * INTERVAL_MS and MIN_DISTANCE_M are passed to requestLocationUpdates as the minimum time and
     * distance between updates. NOTIFICATION_ID is the id given to startForeground, which must not
     * be 0.
     */
    companion object {
        private const val CHANNEL_ID = "recording"
        private const val NOTIFICATION_ID = 1
        private const val INTERVAL_MS = 5_000L
        private const val MIN_DISTANCE_M = 5f

        fun start(context: Context) {
            // A service started with startForegroundService must call startForeground soon
            // afterwards, which onCreate does as its first step.
            ContextCompat.startForegroundService(context, Intent(context, LocationService::class.java))
        }

        fun stop(context: Context) {
            // Stopping leads to onDestroy, which removes the listener and sets recording back to
            // false.
            context.stopService(Intent(context, LocationService::class.java))
        }
    }

    /**
     * This is a getter, so the container is looked up again on every access. The cast requires the
     * application class to be ViadocuApp.
     */
    private val container get() = (application as ViadocuApp).container

    /** Not cancelled on destroy, so the widget refresh after stopping still runs. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // This runs before the permission check, so the foreground obligation is met even on the
        // path that immediately calls stopSelf.
        startForeground(NOTIFICATION_ID, notification())
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        try {
            // Callbacks arrive on the main looper. A SecurityException is thrown when location
            // permission is missing.
            manager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, INTERVAL_MS, MIN_DISTANCE_M, this, Looper.getMainLooper(),
            )
        } catch (e: SecurityException) {
            // Ohne Standortrecht gibt es nichts aufzuzeichnen.
            stopSelf()
            // Returning here skips setRecording(true). stopSelf still leads to onDestroy, which
            // calls removeUpdates and setRecording(false).
            return
        }
        setRecording(true)
    }

    /**
     * START_STICKY lets the system recreate the service after it is killed. onCreate then
     * registers the listener again. The start intent, which may be null on a restart, is ignored.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onLocationChanged(location: Location) {
        // Each measurement the fix lacks is sent as null. For example, a fix without a bearing
        // yields headingDeg = null, while latitude and longitude are always present.
        container.trackRepo.onLocation(
            lat = location.latitude,
            lng = location.longitude,
            accuracyM = if (location.hasAccuracy()) location.accuracy.toDouble() else null,
            altitudeM = if (location.hasAltitude()) location.altitude else null,
            speedMps = if (location.hasSpeed()) location.speed.toDouble() else null,
            headingDeg = if (location.hasBearing()) location.bearing.toDouble() else null,
        )
    }

    override fun onDestroy() {
        (getSystemService(LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        // Updates are removed first, and callbacks run on the main looper just like onDestroy. So
        // no fix is forwarded after recording has been cleared.
        setRecording(false)
        super.onDestroy()
    }

    private fun setRecording(value: Boolean) {
        container.trackRepo.setRecording(value)
        // The refresh runs on Dispatchers.Default in the uncancelled scope, so it can still finish
        // after onDestroy has returned.
        scope.launch { TrackWidget.refresh(applicationContext) }
    }

    private fun notification(): Notification {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // This is called on every start. Creating a channel whose id already exists does not add a
        // second channel.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Aufzeichnung", NotificationManager.IMPORTANCE_LOW),
        )
        // Tapping the notification opens MainActivity. A mutability flag is required on current
        // Android versions, and immutable is enough here.
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE,
        )
        // setOngoing keeps the user from swiping the notification away while recording runs.
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Viadocu zeichnet auf")
            .setContentText("Dein Weg wird auf dem Gerät gespeichert.")
            .setContentIntent(open)
            .setOngoing(true)
            .build()
    }
}
