/*
 * Requests a password-reset email for the entered address and holds busy true while the call runs.
 * On success, message gets a notice that does not say whether the account exists. On failure it
 * shows the exception text.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.runtime.MutableState

import ev.mana.core.auth.AuthClient

internal suspend fun forgotPasswordRequest(
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    auth: AuthClient,
    email: MutableState<String>,
) {
    busy.value = true
    message.value = null
    val result =
        runCatching {
            auth.requestPasswordReset(
                email.value,
                "https://viadocu.example/auth/reset",
            )
        }
    result.onSuccess {
        message.value = "Falls die Adresse existiert, ist eine E-Mail unterwegs."
    }
    result.exceptionOrNull()?.let {
        message.value = "Fehlgeschlagen: ${it.message}"
    }
    busy.value = false
}
