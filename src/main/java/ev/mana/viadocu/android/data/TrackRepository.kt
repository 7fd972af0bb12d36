package ev.mana.viadocu.android.data

import ev.mana.core.auth.AuthClient
import ev.mana.viadocu.android.data.db.LocationDao
import ev.mana.viadocu.android.data.db.LocationEntity
import ev.mana.viadocu.android.data.db.SyncStates
import ev.mana.viadocu.android.domain.RecapPoint
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Local-first location store + offline-tolerant sync engine:
 *   - `onLocation` upserts a row with syncState=pending and triggers sync
 *     (no-op if not signed in).
 *   - `trySync` pulls up to [BATCH_SIZE] pending rows, sends them to the
 *     server, marks the batch `synced` on success and `error` on failure.
 *     Loops until the queue drains; signed-out no-ops.
 *   - `onSignedIn` drains the local queue, then backfills the server-side
 *     history page-by-page into Room, skipping clientIds already stored.
 */
class TrackRepository(
    private val dao: LocationDao,
    private val client: ViadocuClient,
    private val auth: AuthClient,
    private val scope: CoroutineScope,
) {
    private val syncLock = Mutex()

    /** Reactive feed of every locally stored point. */
    val points: StateFlow<List<LocationEntity>> = dao.observeAll().stateIn(
        scope,
        SharingStarted.Eagerly,
        emptyList(),
    )

    val syncCounts: StateFlow<SyncCounts> = points.map { list ->
        SyncCounts(
            pending = list.count { it.syncState == SyncStates.PENDING },
            syncing = list.count { it.syncState == SyncStates.SYNCING },
            synced = list.count { it.syncState == SyncStates.SYNCED },
            error = list.count { it.syncState == SyncStates.ERROR },
            localOnly = list.count { it.syncState == SyncStates.LOCAL_ONLY },
        )
    }.stateIn(
        scope,
        SharingStarted.Eagerly,
        SyncCounts(0, 0, 0, 0, 0),
    )

    /** Whether location recording is enabled. */
    private val _recording = MutableStateFlow(false)
    val recording: StateFlow<Boolean> = _recording.asStateFlow()

    /** Attempt timestamp of the last successfully synced batch. */
    private val _lastSyncMs = MutableStateFlow<Long?>(null)
    val lastSyncMs: StateFlow<Long?> = _lastSyncMs.asStateFlow()

    fun setRecording(value: Boolean) {
        _recording.value = value
    }

    /**
     * Persist a location fix locally and kick off a sync.
     */
    fun onLocation(
        lat: Double,
        lng: Double,
        accuracyM: Double?,
        altitudeM: Double? = null,
        speedMps: Double? = null,
        headingDeg: Double? = null,
        source: String = LocationEntity.SOURCE_FOREGROUND,
    ) {
        scope.launch {
            dao.upsert(
                LocationEntity(
                    clientId = UUID.randomUUID().toString(),
                    recordedAtEpochMs = Clock.System.now().toEpochMilliseconds(),
                    latitude = lat,
                    longitude = lng,
                    accuracyM = accuracyM,
                    altitudeM = altitudeM,
                    speedMps = speedMps,
                    headingDeg = headingDeg,
                    source = source,
                ),
            )
            trySync()
        }
    }

    /**
     * Flush pending rows to the server one batch at a time. Serialized via
     * `syncLock` — concurrent callers wait, not race.
     */
    suspend fun trySync() {
        // Signed out, rows stay pending until onSignedIn or a later call finds a subject.
        if (auth.currentSubject() == null) return
        syncLock.withLock {
            while (true) {
                val batch = dao.pendingBatch(BATCH_SIZE)
                if (batch.isEmpty()) break
                val clientIds = batch.map { it.clientId }
                // Rows are marked before the send, so they show as syncing in syncCounts while the
                // request is in flight.
                dao.markState(clientIds, SyncStates.SYNCING)
                val items = batch.map { it.toSyncItem() }
                // Taken before the network call, so lastSyncMs records when the batch was sent,
                // not when the server answered.
                val attemptedAt = Clock.System.now().toEpochMilliseconds()
                val result = runCatching { client.syncLocations(items) }
                if (result.isSuccess) {
                    dao.markResult(clientIds, SyncStates.SYNCED, attemptedAt, null)
                    _lastSyncMs.value = attemptedAt
                    // A short successful batch means the queue is drained, which saves one more
                    // empty query. A full batch loops for the next one.
                    if (batch.size < BATCH_SIZE) break
                } else {
                    // The whole batch is marked error together. retryErrored puts these rows back
                    // for another attempt.
                    dao.markResult(
                        clientIds,
                        SyncStates.ERROR,
                        attemptedAt,
                        result.exceptionOrNull()?.message,
                    )
                    // Transport-level failure → break, retry on next call.
                    break
                }
            }
        }
    }

    /** Reset errored rows back to pending and re-flush. */
    suspend fun retryErrored() {
        dao.resetErrored()
        trySync()
    }

    /**
     * Pull paginated server history into Room, skipping clientIds that are
     * already stored locally so locally-tracked pending rows are preserved.
     */
    suspend fun pullServerHistory(maxPages: Int = 20, pageSize: Int = 1000) {
        if (auth.currentSubject() == null) return
        var cursor: String? = null
        var pages = 0
        while (pages < maxPages) {
            val page = runCatching {
                client.fetchLocations(to = cursor, limit = pageSize)
            }.getOrNull() ?: break
            if (page.isEmpty()) break
            // Read again on every page so rows inserted from earlier pages also count as existing.
            // A server id is matched against local clientIds, so its own points are not
            // duplicated.
            val existing = dao.allClientIds().toHashSet()
            val fresh = page.filter { it.id !in existing }
                .map { it.toEntity() }
            if (fresh.isNotEmpty()) dao.insertAllIgnore(fresh)
            // Next cursor = oldest row's recordedAt.
            val oldest = page.minByOrNull { parseIsoMs(it.recordedAt) } ?: break
            // A page whose oldest timestamp equals the cursor just sent cannot advance. This stops
            // an endless loop when many rows share one timestamp, though any of those rows beyond
            // the page are then never fetched.
            if (oldest.recordedAt == cursor) break
            cursor = oldest.recordedAt
            pages++
            if (page.size < pageSize) break
        }
    }

    /** Flush the local queue, then backfill server history. */
    fun onSignedIn() {
        scope.launch {
            // Pending local rows are sent before history is pulled.
            trySync()
            pullServerHistory()
        }
    }

    private fun LocationEntity.toSyncItem(): LocationSyncItem = LocationSyncItem(
        clientId = clientId,
        recordedAt = Instant.fromEpochMilliseconds(recordedAtEpochMs).toString(),
        latitude = latitude,
        longitude = longitude,
        accuracyM = accuracyM,
        altitudeM = altitudeM,
        speedMps = speedMps,
        headingDeg = headingDeg,
        source = source,
        city = city,
        country = country,
        countryCode = countryCode,
    )

    private fun LocationResponse.toEntity(): LocationEntity = LocationEntity(
        clientId = id,
        recordedAtEpochMs = parseIsoMs(recordedAt),
        latitude = latitude,
        longitude = longitude,
        accuracyM = accuracyM,
        altitudeM = altitudeM,
        speedMps = speedMps,
        headingDeg = headingDeg,
        source = source,
        syncState = SyncStates.SYNCED,
        city = city,
        country = country,
        countryCode = countryCode,
    )

    companion object {
        const val BATCH_SIZE = 100

        // Unparseable timestamps become 0L. Such rows are stored at epoch zero and count as the
        // oldest when the next cursor is picked.
        fun parseIsoMs(iso: String): Long =
            runCatching { Instant.parse(iso).toEpochMilliseconds() }.getOrDefault(0L)
    }
}


/** Map into the recap-point shape. */
fun LocationEntity.toRecapPoint(): RecapPoint =
    RecapPoint(latitude, longitude, Instant.fromEpochMilliseconds(recordedAtEpochMs))
