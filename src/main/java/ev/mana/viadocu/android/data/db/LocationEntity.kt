/*
 * Defines the Room row for one stored location fix, keyed by client_id; TrackRepository inserts it
 * for each new fix or server backfill, and LocationDao reads and updates its sync_state,
 * sync-attempt and geocode columns.
 */
package ev.mana.viadocu.android.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "locations")
data class LocationEntity(
    @PrimaryKey @ColumnInfo(name = "client_id") val clientId: String,
    @ColumnInfo(name = "recorded_at_epoch_ms") val recordedAtEpochMs: Long,
    val latitude: Double,
    val longitude: Double,
    @ColumnInfo(name = "accuracy_m") val accuracyM: Double? = null,
    @ColumnInfo(name = "altitude_m") val altitudeM: Double? = null,
    @ColumnInfo(name = "speed_mps") val speedMps: Double? = null,
    @ColumnInfo(name = "heading_deg") val headingDeg: Double? = null,
    val source: String = SOURCE_FOREGROUND,
    @ColumnInfo(name = "sync_state") val syncState: String = SyncStates.PENDING,
    @ColumnInfo(name = "last_sync_attempt_ms") val lastSyncAttemptMs: Long? = null,
    @ColumnInfo(name = "last_sync_error") val lastSyncError: String? = null,
    // Geocoding result; null until resolved.
    val city: String? = null,
    val country: String? = null,
    @ColumnInfo(name = "country_code") val countryCode: String? = null,
) {
    /**
     * Values for the source column; onLocation defaults to SOURCE_FOREGROUND.
     */
    companion object {
        const val SOURCE_FOREGROUND = "foreground"
        const val SOURCE_BACKGROUND = "background"
        const val SOURCE_MANUAL = "manual"
    }
}
