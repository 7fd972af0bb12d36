/*
 * Settings hub that shows navigation rows to the account, appearance, feedback and about subpages.
 * When signed in, it adds a card of server statistics. signedIn is derived from the auth status
 * and keys a resume effect. That effect reloads the statistics through loadStats each time the
 * screen resumes, and clears them when signed out.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import ev.mana.core.auth.AuthStatus
import ev.mana.viadocu.android.ViadocuApp
import ev.mana.viadocu.android.data.StatsResponse
import ev.mana.viadocu.android.domain.RecapFormat
import kotlinx.coroutines.launch

/** Einstellungen: Konto, Aussehen, Feedback, Über — angemeldet mit den Kennzahlen vom Server. */
@Composable
fun AccountScreen(
    onBack: () -> Unit,
    onManage: () -> Unit,
    onAppearance: () -> Unit,
    onFeedback: () -> Unit,
    onAbout: () -> Unit,
) {
    val context = LocalContext.current
    val container = remember { (context.applicationContext as ViadocuApp).container }
    val scope = rememberCoroutineScope()
    val status by container.auth.status.collectAsState()
    val signedIn = status is AuthStatus.SignedIn
    // While this is null the statistics card is hidden. This is the case before the first load
    // finishes and after sign-out.
    val stats = remember { mutableStateOf<StatsResponse?>(null) }

    // Kennzahlen bei jedem Fortsetzen neu laden, sofern angemeldet.
    LifecycleResumeEffect(signedIn) {
        // The load runs in the composition's scope and writes into stats. When signed out the
        // value is cleared so stale numbers disappear.
        if (signedIn) scope.launch { loadStats(container, stats) } else stats.value = null
        // LifecycleResumeEffect has to end with a pause-or-dispose result, and this helper
        // supplies it.
        AccountScreenPauseOrDisposeResult(this)
    }

    SubScreenScaffold("Einstellungen", onBack) {
        Card {
            AccountSettingsRows(
                onOpenManage = onManage,
                signedIn = signedIn,
                onOpenTheme = onAppearance,
                onOpenFeedback = onFeedback,
                onOpenAbout = onAbout,
            )
        }
        // The card is drawn only once statistics have been loaded.
        stats.value?.let { s ->
            Card {
                Column(Modifier.padding(16.dp)) {
                    Text("Deine Wege", style = MaterialTheme.typography.titleMedium)
                    RecapRow("Punkte", s.pointCount.toString())
                    // The distance arrives in metres and is formatted by RecapFormat.km.
                    RecapRow("Strecke", RecapFormat.km(s.distanceM))
                    RecapRow("Tage", s.daysActive.toString())
                    RecapRow("Städte", s.citiesVisited.toString())
                    RecapRow("Orte", s.placesCount.toString())
                }
            }
        }
    }
}
