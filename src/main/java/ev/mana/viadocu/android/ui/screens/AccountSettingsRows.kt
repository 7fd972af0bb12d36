/*
 * Shows four settings navigation rows with a divider between each pair, and each row hands its
 * click to the matching callback, so the caller handles navigation. Only the account row depends
 * on state.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable

import ev.mana.ui.ManaSettingsNavRow
import ev.mana.ui.ManaSettingsRowDivider

/**
 * The Settings screen's nav rows: Konto, Aussehen, Feedback, Über.
 */
@Composable
internal fun AccountSettingsRows(
    onOpenManage: () -> Unit,
    signedIn: Boolean,
    onOpenTheme: () -> Unit,
    onOpenFeedback: () -> Unit,
    onOpenAbout: () -> Unit,
) {
    // signedIn picks the subtitle: signed in shows sync and sign-out, signed out invites sign-in.
    ManaSettingsNavRow(
        icon = Icons.Filled.Person,
        title = "Konto",
        subtitle = if (signedIn) "Sync & Abmelden" else "Anmelden, um deine Wege zu synchronisieren",
        onClick = onOpenManage,
    )
    // Dividers sit only between rows, so there is none above the first row or below the last.
    ManaSettingsRowDivider()
    ManaSettingsNavRow(
        icon = Icons.Filled.Palette,
        title = "Aussehen",
        subtitle = "Modus & Farbwelt",
        onClick = onOpenTheme,
    )
    ManaSettingsRowDivider()
    ManaSettingsNavRow(
        icon = Icons.Filled.Feedback,
        title = "Feedback",
        subtitle = "Wünsche & Fehler melden",
        onClick = onOpenFeedback,
    )
    ManaSettingsRowDivider()
    // This row passes no subtitle, so it shows only its title.
    ManaSettingsNavRow(
        icon = Icons.Filled.Info,
        title = "Über viadocu",
        onClick = onOpenAbout,
    )
}
