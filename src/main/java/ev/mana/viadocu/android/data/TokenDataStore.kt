/*
 * Declares one process-wide DataStore, stored in the mana-auth-tokens file and shared by every
 * Context.
 */
package ev.mana.viadocu.android.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.tokenDataStore by preferencesDataStore(name = "mana-auth-tokens")
