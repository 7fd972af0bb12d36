/*
 * Registers an account from the form fields, with busy held true around the call. Message is
 * cleared first, then set when verification is pending or registration failed. An immediate
 * sign-in dismisses the form instead.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.runtime.MutableState

import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.RegisterOutcome

internal suspend fun signUpRequest(
    auth: AuthClient,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    email: MutableState<String>,
    password: MutableState<String>,
    name: MutableState<String>,
) {
    busy.value = true
    message.value = null
    // A blank or whitespace-only name is sent as null instead of as text.
    val nameValue = name.value.ifBlank { null }
    when (
        val result =
            auth.register(
                email.value,
                password.value,
                nameValue,
                "https://viadocu.example/auth/verify",
            )
    ) {
        is RegisterOutcome.AwaitingVerification ->
            message.value =
                "Fast geschafft — bestätige die E-Mail an ${result.email}, " +
                    "dann kannst du dich anmelden."
        is RegisterOutcome.SignedIn -> onDismiss()
        is RegisterOutcome.Failed ->
            message.value =
                "Registrierung fehlgeschlagen: ${result.error.message}"
    }
    busy.value = false
}
