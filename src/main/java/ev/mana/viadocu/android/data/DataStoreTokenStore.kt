/*
 * Keeps the access token, refresh token, email and guest id as separate string entries in the
 * token DataStore. Reads go through get and writes through set. wipe clears the three sign-in
 * values in one edit.
 */
package ev.mana.viadocu.android.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import ev.mana.core.auth.TokenStore
import kotlinx.coroutines.flow.first

/**
 * TokenStore backed by Preferences DataStore under a dedicated file
 * ("mana-auth-tokens").
 */
class DataStoreTokenStore(private val context: Context) : TokenStore {

    /**
     * Key names are the stored identifiers, so renaming one leaves values saved under the old name
     * unread.
     */
    private val access = stringPreferencesKey("access_token")
    private val refresh = stringPreferencesKey("refresh_token")
    private val email = stringPreferencesKey("email")
    private val guest = stringPreferencesKey("guest_id")

    /**
     * Waits for the first emission of the data flow, which is the current stored snapshot, and
     * returns null when the key is absent.
     */
    private suspend fun get(key: Preferences.Key<String>): String? =
        context.tokenDataStore.data.first()[key]

    private suspend fun set(key: Preferences.Key<String>, value: String?) {
        // A null value removes the entry, so a later get of that key returns null.
        context.tokenDataStore.edit { prefs ->
            if (value == null) prefs.remove(key) else prefs[key] = value
        }
    }

    override suspend fun accessToken(): String? = get(access)
    override suspend fun refreshToken(): String? = get(refresh)
    override suspend fun email(): String? = get(email)
    override suspend fun guestId(): String? = get(guest)

    override suspend fun setAccessToken(value: String?) = set(access, value)
    override suspend fun setRefreshToken(value: String?) = set(refresh, value)
    override suspend fun setEmail(value: String?) = set(email, value)
    override suspend fun setGuestId(value: String?) = set(guest, value)

    // The guest id is kept across a wipe.
    override suspend fun wipe() {
        // One edit applies all three removals together in a single write.
        context.tokenDataStore.edit { prefs ->
            prefs.remove(access); prefs.remove(refresh); prefs.remove(email)
        }
    }
}
