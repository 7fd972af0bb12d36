package ev.mana.viadocu.android.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LocationDao {
    /**
     * Insert the batch, skipping any `client_id` already present.
     *
     * `IGNORE` conflict resolution leaves existing rows untouched, so their `sync_state`
     * is never changed by this insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAllIgnore(points: List<LocationEntity>): List<Long>

    /**
     * Counts every state except local-only, including rows still syncing or in error.
     */
    @Query("SELECT COUNT(*) FROM locations WHERE sync_state != 'local-only'")
    suspend fun serverEligibleCount(): Int

    @Query("SELECT COUNT(*) FROM locations WHERE sync_state = :state")
    suspend fun countByState(state: String): Int

    /**
     * REPLACE overwrites the whole row for an existing client_id, including its sync_state and
     * geocode fields.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(point: LocationEntity)

    /**
     * Newest first; all() returns the same rows oldest first.
     */
    @Query("SELECT * FROM locations ORDER BY recorded_at_epoch_ms DESC")
    fun observeAll(): Flow<List<LocationEntity>>

    @Query("SELECT * FROM locations ORDER BY recorded_at_epoch_ms ASC")
    suspend fun all(): List<LocationEntity>

    /** Points whose city is not resolved yet. */
    @Query("SELECT * FROM locations WHERE city IS NULL ORDER BY recorded_at_epoch_ms DESC LIMIT :limit")
    suspend fun missingCity(limit: Int): List<LocationEntity>

    @Query(
        """
        UPDATE locations
        SET city = :city, country = :country, country_code = :cc
        WHERE client_id IN (:ids)
        """,
    )
    /**
     * A non-null city takes these rows out of missingCity; a null country or code is stored as
     * given.
     */
    suspend fun setGeocode(ids: List<String>, city: String, country: String?, cc: String?)

    /** The oldest batch eligible to upload. `local-only` stays on-device & never syncs. */
    @Query(
        """
        SELECT * FROM locations
        WHERE sync_state IN ('pending', 'error')
        ORDER BY recorded_at_epoch_ms ASC
        LIMIT :limit
        """,
    )
    /**
     * Excludes syncing, so rows flipped to syncing are not handed out again until markResult moves
     * them on.
     */
    suspend fun pendingBatch(limit: Int): List<LocationEntity>

    /** Every client-id this device holds. */
    @Query("SELECT client_id FROM locations")
    suspend fun allClientIds(): List<String>

    @Query(
        """
        UPDATE locations
        SET sync_state = :state,
            last_sync_error = :error,
            last_sync_attempt_ms = :attemptMs
        WHERE client_id IN (:ids)
        """,
    )
    /**
     * error is written even when null, so a successful result clears the previous error.
     */
    suspend fun markResult(ids: List<String>, state: String, attemptMs: Long, error: String?)

    /** Move a batch into a state with no error metadata (e.g. to flip rows to `syncing`). */
    @Query("UPDATE locations SET sync_state = :state WHERE client_id IN (:ids)")
    suspend fun markState(ids: List<String>, state: String)

    /** Flips `error` rows back to `pending` and clears their error. */
    @Query("UPDATE locations SET sync_state = 'pending', last_sync_error = NULL WHERE sync_state = 'error'")
    suspend fun resetErrored()
}
