/*
 * Hosts the whole Compose UI. It shows onboarding or the app root, and lays deep-link dialogs for
 * password reset, account confirmation and Ort stamping over it. Intents from both onCreate and
 * onNewIntent go into one observable field. The composables rebuild each dialog's state from that
 * field and clear it when the dialog closes. Both entry paths also react to the start-tracking
 * action, starting LocationService only when every needed permission is already granted.
 */
package ev.mana.viadocu.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import ev.mana.ui.ManaThemedApp
import ev.mana.viadocu.android.ui.ViadocuRoot
import ev.mana.viadocu.android.ui.onboarding.ViadocuOnboarding
import ev.mana.viadocu.android.ui.onboarding.onboardingSeen
import ev.mana.viadocu.android.ui.screens.OrtContext
import ev.mana.viadocu.android.ui.screens.OrtStampDialog
import ev.mana.viadocu.android.ui.screens.ResetPasswordSheet

/**
 * Der einzige Screen. Zeigt bis zum ersten Abschluss das Onboarding, danach
 * den App-Root.
 *
 * Deep-Links: `…/auth/reset?token=…` (Passwort-Reset-Mail) und
 * `…/auth/verified` (Konto-Bestätigung).
 *
 * Die App ist edge-to-edge.
 */
class MainActivity : ComponentActivity() {

    companion object {
        /**
         * TrackControlActivity sends this action when fine location is missing, and
         * maybeStartTracking acts only on it.
         */
        const val ACTION_DEEP_START_TRACKING = "ev.mana.viadocu.DEEP_START_TRACKING"
    }

    /**
     * Compose state, so assigning a new intent recomposes and recomputes every value remembered
     * with this key.
     */
    private var latestIntent by mutableStateOf<Intent?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContent so the first composition already sees the launching intent.
        latestIntent = intent
        enableEdgeToEdge()
        maybeStartTracking(intent)
        val container = (application as ViadocuApp).container
        setContent {
            ManaThemedApp(store = container.themeStore) {
                val context = LocalContext.current
                // Read once, and onDone flips the local flag so the root appears without reading
                // the stored flag again.
                var onboarded by remember { mutableStateOf(onboardingSeen(context)) }
                // Keyed by the latest intent, so a link arriving through onNewIntent shows as well.
                var resetToken by remember(latestIntent) { mutableStateOf(resetTokenFrom(latestIntent)) }
                var verified by remember(latestIntent) { mutableStateOf(verifiedFrom(latestIntent)) }
                // A non-null result opens OrtStampDialog, and closing it sets null until a new
                // intent arrives.
                var orts by remember(latestIntent) { mutableStateOf(OrtContext.from(latestIntent?.data)) }

                if (!onboarded) {
                    ViadocuOnboarding(onDone = { onboarded = true })
                } else {
                    ViadocuRoot()
                }

                // Drawn after the onboarding/root branch, so the sheet covers either one;
                // dismissing clears the token for this intent.
                resetToken?.let { token ->
                    ResetPasswordSheet(container.auth, token) { resetToken = null }
                }
                // Dismissing sets verified to false, and because the key intent is unchanged the
                // dialog stays closed.
                if (verified) {
                    AlertDialog(
                        onDismissRequest = { verified = false },
                        confirmButton = { TextButton(onClick = { verified = false }) { Text("OK") } },
                        title = {},
                        text = { Text(Strings.get(Tk.ConfirmDone)) },
                    )
                }
                // Ort-Deep-Link lösen.
                orts?.let { ctx ->
                    OrtStampDialog(ctx, container.client) { orts = null }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the newest intent, not the one that created the activity.
        setIntent(intent)
        latestIntent = intent
        maybeStartTracking(intent)
    }

    /**
     * Deep-Link aus der TrackControlActivity.
     * Startet das Tracking nur, wenn die Rechte schon erteilt sind; fehlt
     * etwas, bleibt die App offen.
     */
    private fun maybeStartTracking(intent: Intent?) {
        // A null intent or any other action returns at once, with no permission check.
        if (intent?.action != ACTION_DEEP_START_TRACKING) return
        val needed = buildList {
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
            // Notification permission is a runtime permission only from API 33, so older devices
            // check just the two location permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
        }
        // Every entry must be granted: with fine granted but coarse denied, nothing starts and the
        // app simply stays open.
        if (needed.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            LocationService.start(this)
        }
    }

    private fun resetTokenFrom(intent: Intent?): String? {
        val data = intent?.data ?: return null
        if (data.host != "app.example") return null
        if (!(data.path ?: "").endsWith("/auth/reset")) return null
        // An empty value such as ?token= counts as no token, so no sheet opens.
        return data.getQueryParameter("token")?.takeIf { it.isNotEmpty() }
    }

    private fun verifiedFrom(intent: Intent?): Boolean {
        val data = intent?.data ?: return false
        // Only the host and the path suffix are checked, and any query is ignored.
        return data.host == "app.example" && (data.path ?: "").endsWith("/auth/verified")
    }
}
