// Stand-in for the maker's library ev.mana.ui (not available here): the shared screens and rows
// the app calls (onboarding, appearance, settings rows) and the avatar store it constructs.
package ev.mana.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ev.mana.core.auth.AuthClient
import ev.mana.tokens.ManaTheme
import io.ktor.client.HttpClient

data class ManaOnboardingRow(val title: String, val description: String, val icon: ImageVector)

data class ManaOnboardingPage(val title: String, val rows: List<ManaOnboardingRow>)

/** Steps through [pages]; the button on the last page calls [onDone]. */
@Composable
fun ManaOnboarding(brand: String, pages: List<ManaOnboardingPage>, onDone: () -> Unit) {
    var index by remember { mutableIntStateOf(0) }
    val page = pages[index]
    val last = index == pages.lastIndex
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.safeDrawingPadding().padding(24.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
            Text(brand, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            Text(page.title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
            page.rows.forEach { row ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(row.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(16.dp))
                    Column {
                        Text(row.title, style = MaterialTheme.typography.titleMedium)
                        Text(row.description, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            Text("${index + 1} / ${pages.size}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            Button(onClick = { if (last) onDone() else index++ }, modifier = Modifier.fillMaxWidth()) {
                Text(if (last) "Los geht's" else "Weiter")
            }
        }
    }
}

@Composable
fun ManaSettingsNavRow(icon: ImageVector, title: String, subtitle: String? = null, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(16.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        Text("›", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun ManaSettingsRowDivider() {
    HorizontalDivider(Modifier.padding(start = 56.dp))
}

/** Mode (System/Hell/Dunkel) and colour world; pass-only worlds are locked without the pass. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManaAppearanceScreen(themeStore: ManaThemeStore, onBack: () -> Unit) {
    val mode by themeStore.mode.collectAsState()
    val theme by themeStore.theme.collectAsState()
    val hasPass by themeStore.hasPass.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Aussehen") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Zurück") }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Modus", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ManaMode.entries.forEach { m ->
                    FilterChip(selected = m == mode, onClick = { themeStore.setMode(m) }, label = { Text(m.label) })
                }
            }
            Text("Farbwelt", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ManaTheme.entries.forEach { t ->
                    val locked = t.needsPass && !hasPass
                    FilterChip(
                        selected = t == theme,
                        enabled = !locked,
                        onClick = { themeStore.setTheme(t) },
                        label = { Text(if (locked) "${t.label} · Theme-Pass" else t.label) },
                    )
                }
            }
        }
    }
}

/** Profile pictures of the signed-in user; the app only constructs it. */
class ManaAvatarImageStore(@Suppress("unused") private val http: HttpClient, @Suppress("unused") private val auth: AuthClient)
