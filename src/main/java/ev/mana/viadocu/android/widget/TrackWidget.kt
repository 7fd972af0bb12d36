/*
 * Draws a home-screen widget showing whether recording is running, how many points are stored and
 * how many are still waiting to sync. provideGlance reads these three values once, before
 * provideContent, so the composed UI shows that snapshot and never watches the repository. To show
 * newer values, provideGlance must run again, and the companion refresh asks every placed instance
 * of this widget class to do so. A tap anywhere on the widget opens MainActivity.
 */
package ev.mana.viadocu.android.widget

import android.content.Context
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import ev.mana.tokens.ManaTheme
import ev.mana.viadocu.android.MainActivity
import ev.mana.viadocu.android.ViadocuApp
import ev.mana.widget.ManaGlanceTheme
import ev.mana.widget.openAppAction

class TrackWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Read recording/point status directly from the process-wide container.
        // When the container can't be reached, fall back to a safe
        // "Pausiert / 0 Punkte" label instead of crashing the widget.
        val repo = runCatching {
            (context.applicationContext as ViadocuApp).container.trackRepo
        }.getOrNull()
        // Any null along the chain gives the paused state or a count of 0, so the widget still
        // renders without a container.
        val isOn = repo?.recording?.value ?: false
        // The number shown is the size of the whole point list, not only points not yet synced.
        val totalPoints = repo?.points?.value?.size ?: 0
        val pending = repo?.syncCounts?.value?.pending ?: 0

        provideContent {
            ManaGlanceTheme(mana = ManaTheme.WEGSPUR) {
                // Putting clickable on the outer column makes the whole widget surface the tap
                // target, not just a single text.
                Column(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .background(GlanceTheme.colors.surface)
                        .padding(14.dp)
                        .clickable(openAppAction(context, MainActivity::class.java))
                ) {
                    Text("Viadocu", style = TextStyle(color = GlanceTheme.colors.primary, fontSize = 13.sp, fontWeight = FontWeight.Medium))
                    Spacer(modifier = GlanceModifier.height(8.dp))
                    val dotLabel = if (isOn) "● Aufnahme läuft" else "Pausiert"
                    val dotColor = if (isOn) GlanceTheme.colors.primary else GlanceTheme.colors.onSurfaceVariant
                    Text(dotLabel, style = TextStyle(color = dotColor, fontSize = 18.sp, fontWeight = FontWeight.Bold))
                    Spacer(modifier = GlanceModifier.height(4.dp))
                    // Only a count of exactly 1 uses the singular. 0 and every other count read "…
                    // Punkte erfasst".
                    val pts = if (totalPoints == 1) "1 Punkt erfasst" else "$totalPoints Punkte erfasst"
                    Text(pts, style = TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 13.sp))
                    // The pending line is left out when nothing is waiting, so the widget gets
                    // shorter instead of showing "0 offen".
                    if (pending > 0) {
                        Text("$pending offen", style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 12.sp))
                    }
                }
            }
        }
    }

    companion object {
        /**
         * updateAll redraws every placed instance of this widget class, so a fresh TrackWidget()
         * reaches all of them.
         */
        suspend fun refresh(context: Context) {
            // Widget refresh is best-effort and must never crash the process
            // that triggered it.
            runCatching { TrackWidget().updateAll(context) }
        }
    }
}
