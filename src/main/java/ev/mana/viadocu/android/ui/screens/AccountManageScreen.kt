/*
 * Account subpage whose content switches on auth.status. Signed in, it shows sync counters, a
 * retry for failed tracks and sign-out. While a second factor is pending, it shows code entry. Any
 * other status shows the email/password form plus register and forgot-password dialogs. Form text,
 * the busy flag and the message are MutableState objects passed into suspend helpers that read and
 * write them, while a change in status switches the branch on its own. The dialogs sit outside the
 * scaffold and are driven by two boolean flags.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthStatus
import ev.mana.viadocu.android.ViadocuApp
import ev.mana.viadocu.android.di.AppContainer
import ev.mana.viadocu.android.i18n.ViadocuStrings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Konto: abgemeldet Anmelden (mit zweitem Faktor), Registrieren und Passwort vergessen;
 * angemeldet E-Mail, Sync-Stand, erneuter Versuch für Fehler und Abmelden.
 */
@Composable
fun AccountManageScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val container = remember { (context.applicationContext as ViadocuApp).container }
    val auth = container.auth
    val scope = rememberCoroutineScope()
    // Collecting the status flow recomposes the screen whenever auth reports a new state.
    val status by auth.status.collectAsState()
    // These are kept as MutableState objects rather than delegated vars so they can be handed to
    // the helper functions, which assign them.
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    var showSignUp by remember { mutableStateOf(false) }
    var showForgot by remember { mutableStateOf(false) }

    SubScreenScaffold("Konto", onBack) {
        // Binding the status to s gives a stable value that the branches can smart-cast.
        when (val s = status) {
            is AuthStatus.SignedIn -> SignedInPart(s.email, container, message)
            is AuthStatus.TwoFactorRequired -> {
                Text("Code für ${s.email} eingeben")
                Field(code, "Code", KeyboardType.Number)
                // The button is disabled whenever busy.value is true. The entered code is passed
                // in as state, not as a copied string.
                Button(onClick = { scope.launch { verifyTwoFactorCode(auth, busy, message, code) } }, enabled = !busy.value) {
                    Text("Bestätigen")
                }
                // Cancelling calls signOutSilently on auth instead of only clearing the code
                // field.
                TextButton(onClick = { scope.launch { signOutSilently(auth) } }) { Text(ViadocuStrings.actionCancel) }
            }
            else -> {
                Field(email, "E-Mail", KeyboardType.Email)
                Field(password, "Passwort", KeyboardType.Password)
                // Both email and password are passed as state objects to signInWithPassword.
                Button(
                    onClick = { scope.launch { signInWithPassword(auth, busy, message, email, password) } },
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(if (busy.value) "…" else "Anmelden") }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { showSignUp = true }) { Text("Registrieren") }
                    TextButton(onClick = { showForgot = true }) { Text("Passwort vergessen?") }
                }
            }
        }
        // The message is drawn below every branch, so text set in one state stays visible after
        // the status switches.
        message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
    }

    // The dialogs are composed only while their flag is set. Their dismiss callback clears the
    // flag, which removes them and their state.
    if (showSignUp) SignUpDialog(auth) { showSignUp = false }
    if (showForgot) ForgotPasswordDialog(auth) { showForgot = false }
}

@Composable
private fun SignedInPart(email: String, container: AppContainer, message: MutableState<String?>) {
    val scope = rememberCoroutineScope()
    // The counters and the last-sync time are flows from trackRepo, so the rows update as sync
    // progresses.
    val counts by container.trackRepo.syncCounts.collectAsState()
    val lastSync by container.trackRepo.lastSyncMs.collectAsState()
    Text("Angemeldet als $email", style = MaterialTheme.typography.titleMedium)
    Column {
        // Pending and in-flight rows count together as open. For example, 3 pending and 1 syncing
        // shows 4.
        RecapRow("Offen", (counts.pending + counts.syncing).toString())
        RecapRow("Synchronisiert", counts.synced.toString())
        RecapRow("Fehler", counts.error.toString())
        // With no sync yet, "noch nie" is shown. Otherwise the epoch milliseconds are formatted
        // with a German day-first pattern in the device's default time zone.
        RecapRow(
            "Letzter Sync",
            lastSync?.let { SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(Date(it)) } ?: "noch nie",
        )
    }
    // The retry button appears only when at least one row is in the error state.
    if (counts.error > 0) {
        OutlinedButton(onClick = { scope.launch { retryErroredTracks(container) } }) {
            Text("Fehlerhafte erneut senden")
        }
    }
    // The message state is passed along so sign-out can report its result on this screen.
    Button(onClick = { scope.launch { signOutWithMessage(container.auth, message) } }) { Text("Abmelden") }
}

@Composable
private fun SignUpDialog(auth: AuthClient, onDismiss: () -> Unit) {
    // Each dialog keeps its own fields. They are dropped when the dialog leaves composition, so
    // reopening it starts empty.
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Registrieren") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The name field is optional. All three values go to signUpRequest as state,
                // together with onDismiss so it can close the dialog.
                Field(name, "Name (optional)", KeyboardType.Text)
                Field(email, "E-Mail", KeyboardType.Email)
                Field(password, "Passwort", KeyboardType.Password)
                message.value?.let { Text(it) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { scope.launch { signUpRequest(auth, onDismiss, busy, message, email, password, name) } },
                enabled = !busy.value,
            ) { SignUpButtonLabel(busy) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(ViadocuStrings.actionCancel) } },
    )
}

/**
 * Takes only an email and sends the reset request through forgotPasswordRequest. The result text
 * appears inside the dialog.
 */
@Composable
private fun ForgotPasswordDialog(auth: AuthClient, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val email = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Passwort vergessen") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Field(email, "E-Mail", KeyboardType.Email)
                message.value?.let { Text(it) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { scope.launch { forgotPasswordRequest(busy, message, auth, email) } },
                enabled = !busy.value,
            ) { ForgotPasswordSendLabel(busy) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(ViadocuStrings.actionCancel) } },
    )
}

/** Einzeiliges Eingabefeld; Passwörter verdeckt. */
@Composable
internal fun Field(state: MutableState<String>, label: String, type: KeyboardType) {
    // Every keystroke writes into the given state. The keyboard type also selects masking: only
    // KeyboardType.Password hides the text.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        visualTransformation = if (type == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth(),
    )
}
