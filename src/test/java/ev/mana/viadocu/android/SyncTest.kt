/*
 * Tests TrackRepository's sync engine against the test server by writing rows straight into
 * locationDao. Pending rows are uploaded and marked SYNCED. A refused batch is marked ERROR with
 * its HTTP status and can be resent with retryErrored. A signed-out app sends nothing, and server
 * history is pulled in pages and merged by clientId. Each test signs in a fresh account, so server
 * data from other tests does not mix in.
 */
package ev.mana.viadocu.android

import androidx.test.ext.junit.runners.AndroidJUnit4
import ev.mana.viadocu.android.data.LocationSyncItem
import ev.mana.viadocu.android.data.db.SyncStates
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The sync engine of TrackRepository against the API server stand-in. */
@RunWith(AndroidJUnit4::class)
class SyncTest : AppTest() {
    /**
     * These are getters, so each use reads the application's current container.
     */
    private val dao get() = container.locationDao
    private val repo get() = container.trackRepo

    @Test
    fun pendingRowsReachTheServerAndTurnSynced() = runBlocking {
        signInNewAccount()
        // Three rows one minute and 0.001° of latitude apart, all starting in the PENDING state.
        repeat(3) { dao.upsert(row(1_700_000_000_000L + it * 60_000, 47.66 + it * 0.001, 9.17)) }
        repo.trySync()
        assertEquals(3, dao.countByState(SyncStates.SYNCED))
        // fetchLocations reads from the server side, which confirms the upload rather than only
        // the local state.
        assertEquals(3, container.client.fetchLocations().size)
        assertTrue(repo.lastSyncMs.value != null)
    }

    @Test
    fun aRefusedBatchIsMarkedErrorAndRetrySendsItAgain() = runBlocking {
        signInNewAccount()
        val bad = row(1_700_000_000_000L, 123.0, 9.17) // the server refuses latitudes beyond 90
        dao.upsert(bad)
        repo.trySync()
        val stored = dao.all().single()
        assertEquals(SyncStates.ERROR, stored.syncState)
        // The stored error text carries the server's 422 status.
        assertTrue(stored.lastSyncError!!.contains("422"))

        // an error that went away: the row is sendable again and retry delivers it
        dao.upsert(stored.copy(latitude = 47.0))
        // The row is put back to ERROR with another message. Since its latitude of 47 is now
        // valid, only retryErrored stands between it and SYNCED.
        dao.markResult(listOf(bad.clientId), SyncStates.ERROR, 0, "HTTP 503")
        repo.retryErrored()
        assertEquals(SyncStates.SYNCED, dao.all().single().syncState)
    }

    @Test
    fun signedOutNothingIsSent() = runBlocking {
        // The test signs out explicitly, so it does not rely on the previous test's @After having
        // run.
        container.auth.signOut()
        dao.upsert(row(1_700_000_000_000L, 47.0, 9.0))
        repo.trySync()
        // The row stays PENDING and is not marked ERROR.
        assertEquals(SyncStates.PENDING, dao.all().single().syncState)
    }

    @Test
    fun historyIsPulledPageByPageWithoutDuplicates() = runBlocking {
        signInNewAccount()
        // five points recorded on another device, one of them also stored here
        val items = (0 until 5).map {
            LocationSyncItem(
                clientId = "remote-$it",
                recordedAt = Instant.fromEpochMilliseconds(1_700_000_000_000L + it * 60_000).toString(),
                latitude = 47.0 + it * 0.001, longitude = 9.0, source = "foreground", city = "Konstanz",
            )
        }
        // Uploading through the client puts these rows on the server as if another device had
        // recorded them.
        container.client.syncLocations(items)
        // remote-0 already exists locally as SYNCED, so the pull must not insert it a second time.
        dao.upsert(row(1_700_000_000_000L, 47.0, 9.0).copy(clientId = "remote-0", syncState = SyncStates.SYNCED))

        // With five items and a page size of 2, the history comes in pages of 2, 2 and 1.
        repo.pullServerHistory(pageSize = 2)

        val all = dao.all()
        // Exactly one row per id is expected, in the order remote-0 to remote-4.
        assertEquals((0 until 5).map { "remote-$it" }, all.map { it.clientId })
        assertTrue(all.all { it.syncState == SyncStates.SYNCED })
        // Pulled rows keep the city sent by the server.
        assertEquals("Konstanz", all.last().city)
    }
}
