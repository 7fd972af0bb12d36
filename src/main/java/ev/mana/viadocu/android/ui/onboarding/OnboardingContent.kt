/*
 * Holds the fixed brand name and German page content that ViadocuOnboarding passes to
 * ManaOnboarding. There are two pages of three rows each. Every row passes two strings and a
 * filled Material icon by position, so their order must match ManaOnboardingRow's parameters. The
 * first page covers local recording, no tracking and optional end-to-end sync, and the second
 * covers the map, the journal and visited places. The text is written directly in the code, so
 * translating it means editing these lists.
 */
package ev.mana.viadocu.android.ui.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.VisibilityOff

import ev.mana.ui.ManaOnboardingPage
import ev.mana.ui.ManaOnboardingRow

/**
 * Passed as the brand argument of ManaOnboarding in ViadocuOnboarding.
 */
const val ViadocuOnboardingBrand = "Viadocu"

/** First-run pages shown by the onboarding flow. */
val ViadocuOnboardingPages = listOf(
    ManaOnboardingPage(
        title = "Dein Weg gehört dir",
        rows = listOf(
            ManaOnboardingRow(
                "Lokal aufgezeichnet",
                "Auf deinem Gerät, ohne Play-Services.",
                Icons.Filled.Lock,
            ),
            ManaOnboardingRow(
                "Kein Tracking",
                "Niemand verfolgt, wo du gehst.",
                Icons.Filled.VisibilityOff,
            ),
            ManaOnboardingRow(
                "Optional synchron",
                "Anmelden synct Ende-zu-Ende — freiwillig.",
                Icons.Filled.Sync,
            ),
        ),
    ),
    ManaOnboardingPage(
        title = "Gehen, sehen, sammeln",
        rows = listOf(
            ManaOnboardingRow(
                "Weg auf der Karte",
                "Neu erkundete Pfade leuchten auf.",
                Icons.Filled.Map,
            ),
            ManaOnboardingRow(
                "Tagebuch",
                "Jeder Ausflug mit Rückblick und GPX.",
                Icons.Filled.Book,
            ),
            ManaOnboardingRow(
                "Orte",
                "Wo du warst — Städte und Länder.",
                Icons.Filled.Place,
            ),
        ),
    ),
)
