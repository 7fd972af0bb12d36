/*
 * Signs out, then sets the status message, so the text appears only after signOut returns.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.runtime.MutableState

import ev.mana.core.auth.AuthClient

internal suspend fun signOutWithMessage(
  auth: AuthClient,
  message: MutableState<String?>,
) {
  auth.signOut()
  message.value = "Abgemeldet."
}
