// Stand-in for the maker's library ev.mana.core.auth (not available here): the token store
// interface, with the members the app's DataStoreTokenStore overrides.
package ev.mana.core.auth

/** Where the sign-in keeps its tokens between app starts. */
interface TokenStore {
    suspend fun accessToken(): String?
    suspend fun refreshToken(): String?
    suspend fun email(): String?
    suspend fun guestId(): String?
    suspend fun setAccessToken(value: String?)
    suspend fun setRefreshToken(value: String?)
    suspend fun setEmail(value: String?)
    suspend fun setGuestId(value: String?)

    /** Removes the session (tokens and e-mail). */
    suspend fun wipe()
}
