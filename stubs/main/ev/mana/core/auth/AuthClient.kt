// Stand-in for the maker's sign-in service and its client ev.mana.core.auth.AuthClient (neither is
// available here). No server: accounts live in this object's memory, the session in the TokenStore.
//
// Rules of this stand-in:
// - register(email, password, …) creates the account and answers AwaitingVerification; the
//   confirmation link (https://app.example/auth/verified) is only printed to the log, and the
//   account can sign in at once.
// - An account whose e-mail starts with "2fa" requires a second factor: signIn answers
//   TwoFactorRequired and prints a six-digit code to the log; verifyTwoFactor(code) finishes.
// - requestPasswordReset prints a reset link https://app.example/auth/reset?token=… for a known
//   e-mail; confirmPasswordReset(token, password) sets the new password once.
// - Each account has one fixed access token; the API server stand-in keeps data per token, so a
//   second sign-in sees the same data.
package ev.mana.core.auth

import android.util.Log
import io.ktor.client.HttpClient
import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AuthClient(
    @Suppress("unused") private val http: HttpClient,
    @Suppress("unused") private val url: String,
    private val store: TokenStore,
) {
    private class Account(val email: String, var password: String, val token: String)

    private val accounts = HashMap<String, Account>()
    private val resetTokens = HashMap<String, String>()
    private var pendingTwoFactor: Pair<Account, String>? = null
    private val random = SecureRandom()

    private val _status = MutableStateFlow<AuthStatus>(AuthStatus.SignedOut)
    val status: StateFlow<AuthStatus> = _status.asStateFlow()

    /** Restores a stored session. */
    suspend fun bootstrap() {
        val token = store.accessToken()
        val email = store.email()
        _status.value = if (token != null && email != null) AuthStatus.SignedIn(token, email) else AuthStatus.SignedOut
    }

    /** The signed-in subject, null when signed out. */
    fun currentSubject(): String? = (status.value as? AuthStatus.SignedIn)?.subject

    suspend fun freshAccessToken(): String? = store.accessToken()

    suspend fun signIn(email: String, password: String): AuthStatus {
        val account = synchronized(accounts) { accounts[email.lowercase()] }
        if (account == null || account.password != password) {
            return AuthStatus.Failed(IllegalArgumentException("E-Mail oder Passwort falsch"))
        }
        if (account.email.startsWith("2fa")) {
            val code = "%06d".format(random.nextInt(1_000_000))
            pendingTwoFactor = account to code
            log("Anmeldecode für ${account.email}: $code")
            return AuthStatus.TwoFactorRequired(account.email).also { _status.value = it }
        }
        return startSession(account)
    }

    suspend fun verifyTwoFactor(code: String): AuthStatus {
        val (account, expected) = pendingTwoFactor
            ?: return AuthStatus.Failed(IllegalStateException("Keine Anmeldung offen"))
        if (code != expected) return AuthStatus.Failed(IllegalArgumentException("Falscher Code"))
        pendingTwoFactor = null
        return startSession(account)
    }

    suspend fun register(email: String, password: String, name: String?, redirectUrl: String): RegisterOutcome {
        val key = email.trim().lowercase()
        if (!key.contains('@')) return RegisterOutcome.Failed(IllegalArgumentException("Ungültige E-Mail"))
        if (password.length < 8) return RegisterOutcome.Failed(IllegalArgumentException("Passwort zu kurz (mindestens 8 Zeichen)"))
        synchronized(accounts) {
            if (key in accounts) return RegisterOutcome.Failed(IllegalStateException("E-Mail ist schon registriert"))
            accounts[key] = Account(key, password, UUID.randomUUID().toString())
        }
        log("Konto ${name ?: key} angelegt; Bestätigung: https://app.example/auth/verified")
        return RegisterOutcome.AwaitingVerification(key)
    }

    /** Prints a reset link for a known e-mail; an unknown one gets nothing, without an error. */
    suspend fun requestPasswordReset(email: String, redirectUrl: String) {
        val key = email.trim().lowercase()
        if (synchronized(accounts) { key !in accounts }) return
        val token = UUID.randomUUID().toString()
        synchronized(resetTokens) { resetTokens[token] = key }
        log("Passwort-Reset für $key: https://app.example/auth/reset?token=$token")
    }

    suspend fun confirmPasswordReset(token: String, newPassword: String) {
        if (newPassword.length < 8) throw IllegalArgumentException("Passwort zu kurz (mindestens 8 Zeichen)")
        val key = synchronized(resetTokens) { resetTokens.remove(token) }
            ?: throw IllegalArgumentException("Link ungültig oder abgelaufen")
        synchronized(accounts) { accounts.getValue(key).password = newPassword }
    }

    suspend fun signOut() {
        pendingTwoFactor = null
        store.wipe()
        _status.value = AuthStatus.SignedOut
    }

    private suspend fun startSession(account: Account): AuthStatus {
        store.setAccessToken(account.token)
        store.setEmail(account.email)
        return AuthStatus.SignedIn(account.token, account.email).also { _status.value = it }
    }

    private fun log(message: String) {
        Log.i("AuthStandIn", message)
        println("AuthStandIn: $message")
    }
}
