/*
 * Signs out through the auth client without setting any status message.
 */
package ev.mana.viadocu.android.ui.screens

import ev.mana.core.auth.AuthClient

internal suspend fun signOutSilently(auth: AuthClient) {
  auth.signOut()
}
