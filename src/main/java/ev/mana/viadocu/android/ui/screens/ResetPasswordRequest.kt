package ev.mana.viadocu.android.ui.screens

import androidx.compose.runtime.MutableState

import ev.mana.core.auth.AuthClient

internal suspend fun resetPasswordRequest(
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    auth: AuthClient,
    token: MutableState<String>,
    password: MutableState<String>,
    onDone: () -> Unit,
) {
    writeResetBusy(busy, true)
    writeResetMessage(message, null)
    val result =
        runCatching {
            // The reads sit inside runCatching, so a failing read is reported like a failed
            // request.
            val tokenValue = readResetToken(token)
            val passwordValue = readResetPassword(password)
            auth.confirmPasswordReset(
                tokenValue,
                passwordValue,
            )
        }
    // On success no message is written, and onDone decides what follows.
    result.onSuccess { onDone() }
    result.exceptionOrNull()?.let {
        writeResetMessage(message, "Fehlgeschlagen: ${it.message}")
    }
    // Cleared after success and failure alike.
    writeResetBusy(busy, false)
}
