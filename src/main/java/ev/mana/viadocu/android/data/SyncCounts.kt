package ev.mana.viadocu.android.data

/** Per-state counts of stored locations. */
data class SyncCounts(
    val pending: Int,
    val syncing: Int,
    val synced: Int,
    val error: Int,
    val localOnly: Int,
)
