/*
 * Signs in with the entered email and password, keeping busy true during the call and leaving a
 * German status text in message.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.runtime.MutableState

import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthStatus

internal suspend fun signInWithPassword(
  auth: AuthClient,
  busy: MutableState<Boolean>,
  message: MutableState<String?>,
  email: MutableState<String>,
  password: MutableState<String>,
) {
  busy.value = true
  message.value = null
  // A two-factor demand leaves message null, so no text shows while the code step follows.
  when (val result = auth.signIn(email.value, password.value)) {
    is AuthStatus.SignedIn -> message.value = "Angemeldet."
    is AuthStatus.Failed -> message.value = "Fehlgeschlagen: ${result.error.message}"
    is AuthStatus.TwoFactorRequired -> message.value = null
  }
  busy.value = false
}
