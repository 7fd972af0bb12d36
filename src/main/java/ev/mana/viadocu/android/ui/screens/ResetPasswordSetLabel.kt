/*
 * Button text that shows an ellipsis while busy is true, and the set-password label otherwise.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.ResetPasswordSetLabel(busy: MutableState<Boolean>) {
    Text(if (busy.value) "…" else "Passwort setzen")
}
