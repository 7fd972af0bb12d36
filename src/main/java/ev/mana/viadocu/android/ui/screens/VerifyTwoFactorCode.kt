/*
 * Checks the two-factor code with surrounding whitespace trimmed, keeping busy true during the
 * call and leaving a German status text in message.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.runtime.MutableState

import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthStatus

internal suspend fun verifyTwoFactorCode(
  auth: AuthClient,
  busy: MutableState<Boolean>,
  message: MutableState<String?>,
  twoFactorCode: MutableState<String>,
) {
  busy.value = true
  message.value = null
  when (val result = auth.verifyTwoFactor(twoFactorCode.value.trim())) {
    is AuthStatus.SignedIn -> {
      // The code is cleared only on success, so a rejected code stays in the field for editing.
      twoFactorCode.value = ""
      message.value = "Angemeldet."
    }
    is AuthStatus.Failed -> message.value = "Code abgelehnt: ${result.error.message}"
    else -> message.value = "Code stimmt nicht — erneut versuchen."
  }
  busy.value = false
}
