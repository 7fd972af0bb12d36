/*
 * Composes a message that is sent through container.feedback. Sending trims the text and, on
 * success, clears the field and shows a thank-you. On failure it shows the exception message. The
 * busy flag disables the button while a send is running, and a blank text never enables it.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ev.mana.viadocu.android.ViadocuApp
import kotlinx.coroutines.launch

/** Feedback: ein Text, der über `container.feedback` gesendet wird. Leerer Text wird nicht gesendet. */
@Composable
fun FeedbackScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val container = remember { (context.applicationContext as ViadocuApp).container }
    val scope = rememberCoroutineScope()
    var text by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    SubScreenScaffold("Feedback", onBack) {
        Text("Wünsche, Fehler, Ideen — alles hilft.")
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            label = { Text("Deine Nachricht") },
            modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp),
        )
        // busy is set and the old message cleared before launching, so the button is disabled
        // right away.
        Button(
            onClick = {
                busy = true
                message = null
                scope.launch {
                    // Any exception from send is caught here and turned into the failure message
                    // rather than propagated.
                    runCatching { container.feedback.send(text.trim()) }
                        .onSuccess { text = ""; message = "Danke! Dein Feedback ist angekommen." }
                        .onFailure { message = "Senden fehlgeschlagen: ${it.message}" }
                    // busy is reset after both success and failure, which enables the button
                    // again.
                    busy = false
                }
            },
            enabled = text.isNotBlank() && !busy,
        ) { Text(if (busy) "…" else "Senden") }
        // Thanks and error text share this line and the same primary colour.
        message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
    }
}
