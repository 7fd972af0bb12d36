// Stand-in for the maker's library ev.mana.core.auth (not available here): the sign-in states.
package ev.mana.core.auth

/**
 * State of the session, and the answer of a sign-in step. Not sealed: a sign-in answers only
 * [SignedIn], [Failed] or [TwoFactorRequired], while [AuthClient.status] can also be [SignedOut].
 */
interface AuthStatus {
    object SignedOut : AuthStatus
    data class SignedIn(val subject: String, val email: String) : AuthStatus
    data class Failed(val error: Throwable) : AuthStatus
    /** The password was right; the account asks for a code (see [AuthClient]). */
    data class TwoFactorRequired(val email: String) : AuthStatus
}

/** Answer of a registration. */
sealed interface RegisterOutcome {
    data class AwaitingVerification(val email: String) : RegisterOutcome
    data class SignedIn(val email: String) : RegisterOutcome
    data class Failed(val error: Throwable) : RegisterOutcome
}
