/*
 * Submits the reset token and the new password while busy is held true. On success, onDone runs
 * and message stays cleared. On failure, message carries the exception text.
 */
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
    busy.value = true
    message.value = null
    val result =
        runCatching {
            auth.confirmPasswordReset(
                token.value,
                password.value,
            )
        }
    result.onSuccess { onDone() }
    result.exceptionOrNull()?.let {
        message.value = "Fehlgeschlagen: ${it.message}"
    }
    busy.value = false
}
