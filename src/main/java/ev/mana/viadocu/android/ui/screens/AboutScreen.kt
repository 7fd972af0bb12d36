/*
 * Shows the app name, the installed version name and the transparency section on a subpage with a
 * back action.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import ev.mana.viadocu.android.mana.ManaTransparencySection

/** Über viadocu: Name, installierte Version und die Nachweise. */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The version is read once. If the lookup throws or the version name is null, the screen shows
    // "unbekannt".
    val version = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
    }
    SubScreenScaffold("Über viadocu", onBack) {
        Text("viadocu", style = MaterialTheme.typography.headlineMedium)
        Text("Version ${version ?: "unbekannt"}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text("Dein Wegtagebuch: aufgezeichnet auf dem Gerät, auf Wunsch synchronisiert.")
        ManaTransparencySection()
    }
}
