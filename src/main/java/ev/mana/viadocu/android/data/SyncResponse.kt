/*
 * Holds kotlinx-serializable sync counts, each set to 0 when its key is missing on decoding.
 */
package ev.mana.viadocu.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SyncResponse(val accepted: Int = 0, val duplicates: Int = 0, val total: Int = 0)
