package ev.mana.viadocu.android.data.db

/**
 * Local sync states for a stored location.
 *
 * PENDING -> SYNCING -> SYNCED, or -> ERROR on failure. A failed point stays local and
 * is retried. LOCAL_ONLY means the point is stored on-device but is NEVER sent to the server.
 */
object SyncStates {
    /**
     * LocationDao SQL matches these strings literally, so renaming one means changing those
     * queries.
     */
    const val PENDING = "pending"
    const val SYNCING = "syncing"
    const val SYNCED = "synced"
    const val ERROR = "error"
    const val LOCAL_ONLY = "local-only"
}
