package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ev.mana.core.auth.AuthClient
import ev.mana.viadocu.android.i18n.ViadocuStrings
import kotlinx.coroutines.launch

/** Neues Passwort zum Reset-Link; [onClose] schließt das Sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResetPasswordSheet(auth: AuthClient, token: String, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val tokenState = remember(token) { mutableStateOf(token) }
    val password = remember { mutableStateOf("") }
    var done by remember { mutableStateOf(false) }
    ModalBottomSheet(onDismissRequest = onClose) {
        Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Neues Passwort", style = MaterialTheme.typography.titleLarge)
            if (done) {
                Text("Passwort gesetzt. Du kannst dich jetzt anmelden.")
                Button(onClick = onClose) { Text(ViadocuStrings.actionOk) }
            } else {
                Field(password, "Neues Passwort", KeyboardType.Password)
                Button(
                    onClick = { scope.launch { resetPasswordRequest(busy, message, auth, tokenState, password) { done = true } } },
                    enabled = !busy.value,
                ) { ResetPasswordSetLabel(busy) }
                message.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}
