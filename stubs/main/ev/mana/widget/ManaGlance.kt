// Stand-in for the maker's library ev.mana.widget (not available here): the widget theme, the
// open-app action and the receiver base class.
package ev.mana.widget

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.glance.GlanceTheme
import androidx.glance.action.Action
import androidx.glance.action.actionStartActivity
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.color.ColorProviders
import androidx.glance.material3.ColorProviders
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import ev.mana.tokens.ManaTheme

/** Glance theme in the colours of [mana]. */
@Composable
fun ManaGlanceTheme(mana: ManaTheme, content: @Composable () -> Unit) {
    val colors: ColorProviders = ColorProviders(
        light = lightColorScheme(primary = Color(mana.primary), secondary = Color(mana.secondary)),
        dark = darkColorScheme(primary = Color(mana.primary), secondary = Color(mana.secondary)),
    )
    GlanceTheme(colors = colors, content = content)
}

/** Opens [activity] of the app when tapped. */
fun openAppAction(context: Context, activity: Class<out Activity>): Action =
    actionStartActivity(ComponentName(context, activity))

/** Receiver that hands [widget] to Glance. */
open class ManaGlanceWidgetReceiver(private val widget: GlanceAppWidget) : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget get() = widget
}
