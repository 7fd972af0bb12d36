/*
 * Builds a collapsible thanks-and-transparency panel in Compose from fixed credit entries grouped
 * by category. The intro text and the entry list are top-level constants. A private list of
 * category keys and headings decides which groups appear and in what order. The composable holds
 * one piece of state, an open flag that is flipped by tapping the header. While the panel is open
 * it shows the intro and then, for each listed category, a heading and its matching entries, each
 * tappable when it has a URL.
 */
package ev.mana.viadocu.android.mana

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Transparenz-Abschnitt: listet die Frameworks, Bibliotheken und Dienste, auf denen viadocu-Android steht.
 */
const val MANA_TRANSPARENZ_INTRO =
    "viadocu ist quelloffen (AGPL-3.0) und bewusst Google-frei (OpenStreetMap, On-Device-GPS). " +
        "Danke an die offenen Projekte, auf denen die App steht."

/**
 * Display order comes from the sections list, not from this list. An entry whose category is not
 * one of the section keys is never shown. Within a group, entries keep the order they have here.
 */
val MANA_TRANSPARENZ_ENTRIES = listOf(
    // ── Framework ──
    ManaCredit("framework", "Jetpack Compose", "UI-Toolkit der Android-Apps", "Apache-2.0", "https://developer.android.com/jetpack/compose"),
    ManaCredit("framework", "Kotlin", "Sprache der Android-Apps", "Apache-2.0", "https://kotlinlang.org"),
    // ── Bibliotheken ──
    ManaCredit("library", "AndroidX / Jetpack", "Compose, Lifecycle, Activity, Navigation, Core, WorkManager, ExifInterface.", "Apache-2.0", "https://developer.android.com/jetpack"),
    ManaCredit("library", "Coil", "Foto-Anzeige.", "Apache-2.0", "https://coil-kt.github.io/coil/"),
    ManaCredit("library", "DataStore", "Einstellungen.", "Apache-2.0", "https://developer.android.com/topic/libraries/architecture/datastore"),
    ManaCredit("library", "kotlinx", "Coroutines, Serialization, DateTime.", "Apache-2.0", "https://github.com/Kotlin"),
    ManaCredit("library", "Ktor", "Sync-Client.", "Apache-2.0", "https://ktor.io"),
    ManaCredit("library", "mana-kotlin (core · ui)", "Eigene geteilte mana-Bausteine (Auth, UI).", "AGPL-3.0", "https://git.example/dev"),
    ManaCredit("library", "osmdroid", "Karten (OpenStreetMap) — ohne Google.", "Apache-2.0", "https://github.com/osmdroid/osmdroid"),
    ManaCredit("library", "Room", "Lokales Wegtagebuch.", "Apache-2.0", "https://developer.android.com/training/data-storage/room"),
    // ── Dienste ──
    ManaCredit("infra", "mana-viadocu-API (selbst gehostet)", "Track-Sync läuft auf vereinseigenen Servern. GPS-Position bleibt on-device.", "AGPL-3.0", "https://verein.example"),
)

// Reihenfolge und Überschriften der Kategorien
private val MANA_TRANSPARENZ_SECTIONS = listOf(
    "framework" to "Frameworks",
    "library" to "Bibliotheken",
    "infra" to "Dienste (selbst gehostet)",
)

@Composable
fun ManaTransparencySection() {
    // The platform URI handler is read once per composition and then used by the entry click
    // handlers below.
    val uri = LocalUriHandler.current
    // The panel starts collapsed. Because plain remember is used, the flag survives recomposition
    // but resets when the composable leaves the tree.
    var open by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        // The whole header row is the tap target, so tapping the title or the arrow both toggle
        // the panel.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { open = !open }
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the title take the remaining width, which pushes the arrow to the
            // row's end.
            Text(
                "Danke & Transparenz",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            // The arrow glyph is derived from the same flag, so it always matches the visible
            // state.
            Text(
                if (open) "▾" else "▸",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The body is composed only while the panel is open. When it is collapsed, none of the
        // entries exist in the tree.
        if (open) {
            Text(
                MANA_TRANSPARENZ_INTRO,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 8.dp),
            )
            // Looping over sections rather than entries fixes the group order. For example, the
            // framework group appears before the library group regardless of where those entries
            // sit in the entry list.
            MANA_TRANSPARENZ_SECTIONS.forEach { (category, heading) ->
                val items = MANA_TRANSPARENZ_ENTRIES.filter { it.category == category }
                // A category with no matching entries is skipped entirely, so no heading is drawn
                // without entries under it.
                if (items.isEmpty()) return@forEach
                Text(
                    heading,
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.padding(top = 12.dp, bottom = 2.dp),
                )
                // Each entry is tappable only when its url is non-null, and a tap hands that url
                // to the platform URI handler. Entries without a url render the same but ignore
                // taps.
                items.forEach { c ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = c.url != null) { c.url?.let(uri::openUri) }
                            .padding(vertical = 6.dp),
                    ) {
                        Row(verticalAlignment = Alignment.Top) {
                            // The name always shows, and the license suffix is appended on the
                            // same row only when a license is set.
                            Text(c.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                            if (c.license != null) {
                                Text(
                                    "  ·  ${c.license}",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        (c.description ?: c.why)?.let {
                            // The description is shown if present, otherwise the why text. If both
                            // are null, no line is drawn beneath the name.
                            Text(
                                it,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }
    }
}
