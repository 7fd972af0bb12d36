/*
 * Shows a confirm-then-stamp dialog for an Ort link. Two remembered states drive it: a
 * confirmation flag and a stamping status. Tapping the confirm button sets the flag, which
 * restarts the launched effect. The effect then builds a note and sends a PlaceCreate through the
 * client, and the result replaces the status with Done or Failed. Every button other than the
 * confirm button calls onDone.
 */
package ev.mana.viadocu.android.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import ev.mana.viadocu.android.data.PlaceCreate
import ev.mana.viadocu.android.data.ViadocuClient

/**
 * Asks the user to confirm, then stamps the Ort from [context] as a place
 * via [client] and shows the progress or result in a dialog; [onDone]
 * dismisses it.
 */
@Composable
fun OrtStampDialog(
    context: OrtContext,
    client: ViadocuClient,
    onDone: () -> Unit,
) {
    // Both states are keyed on context, so a new OrtContext starts over as unconfirmed Stamping.
    val status = remember(context) { mutableStateOf<StampStatus>(StampStatus.Stamping) }
    val confirmed = remember(context) { mutableStateOf(false) }
    // The effect re-runs when confirmed flips, and the first run exits early, so nothing is sent
    // before the user agrees.
    LaunchedEffect(context, confirmed.value) {
        if (!confirmed.value) return@LaunchedEffect
        // With manaOrt "x1" and tapTime "10:00" this gives "Gestempelt via mana-Beacon (x1) am
        // 10:00"; a null part is skipped.
        val tags = buildString {
            append("Gestempelt via mana-Beacon")
            context.manaOrt?.let { append(" ($it)") }
            context.tapTime?.let { append(" am $it") }
        }
        // An exception from createPlace becomes Failed, with a fixed hint when it has no message.
        status.value = runCatching {
            // Missing coordinates are sent as 0.0.
            val create = PlaceCreate(
                name = context.name,
                latitude = context.latitude ?: 0.0,
                longitude = context.longitude ?: 0.0,
                notes = tags,
                kind = "beacon",
            )
            client.createPlace(create)
        }.fold(
            onSuccess = { place -> StampStatus.Done(place.name) },
            onFailure = { e -> StampStatus.Failed(e.message ?: "Bist du angemeldet?") },
        )
    }

    // The status is read into a local so the when can smart-cast Done and Failed.
    val state = status.value
    val title: String
    val body: String
    when (state) {
        StampStatus.Stamping -> {
            title = "Ort stempeln"
            // Stamping covers both the prompt and the in-flight request; confirmed tells them
            // apart.
            body = if (confirmed.value) {
                "Stemple ${context.name} …"
            } else {
                "${context.name} in deinem Tagebuch stempeln?"
            }
        }
        is StampStatus.Done -> {
            title = "Gestempelt \uD83D\uDCCD"
            body = "${state.name} liegt jetzt in deinem Tagebuch."
        }
        is StampStatus.Failed -> {
            title = "Stempeln fehlgeschlagen"
            body = state.message
        }
    }
    AlertDialog(
        onDismissRequest = onDone,
        confirmButton = {
            if (!confirmed.value) {
                TextButton(onClick = { confirmed.value = true }) {
                    Text("Stempeln")
                }
            } else {
                TextButton(onClick = onDone) {
                    Text(if (status.value is StampStatus.Stamping) "Schließen" else "OK")
                }
            }
        },
        dismissButton = if (!confirmed.value) {
            {
                TextButton(onClick = onDone) {
                    Text("Abbrechen")
                }
            }
        } else {
            null
        },
        title = { Text(title) },
        text = { Text(body) },
    )
}
