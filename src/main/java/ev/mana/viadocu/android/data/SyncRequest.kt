/*
 * Wraps a list of SyncItem values in one kotlinx-serializable object for a sync batch.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SyncRequest(val items: List<SyncItem>)
