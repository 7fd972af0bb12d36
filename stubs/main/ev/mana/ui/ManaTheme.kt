// Stand-in for the maker's library ev.mana.ui (not available here): the stored appearance (mode
// and colour world), the theme pass, and the theme applied to the app's content.
package ev.mana.ui

import android.content.Context
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import ev.mana.core.auth.AuthClient
import ev.mana.tokens.ManaTheme
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Hell/Dunkel, or whatever the system says. */
enum class ManaMode(val label: String) { SYSTEM("System"), LIGHT("Hell"), DARK("Dunkel") }

/** Keeps mode and colour world on the device (shared preferences named after [app]). */
class ManaThemeStore(context: Context, app: String, private val defaultId: String) {
    private val prefs = context.applicationContext.getSharedPreferences("mana-theme-$app", Context.MODE_PRIVATE)

    private val _mode = MutableStateFlow(ManaMode.valueOf(prefs.getString("mode", null) ?: ManaMode.SYSTEM.name))
    val mode: StateFlow<ManaMode> = _mode.asStateFlow()
    private val _theme = MutableStateFlow(ManaTheme.byId(prefs.getString("theme", defaultId)))
    val theme: StateFlow<ManaTheme> = _theme.asStateFlow()
    private val _hasPass = MutableStateFlow(prefs.getBoolean("pass", false))
    /** Whether the paid theme pass is owned; worlds with [ManaTheme.needsPass] need it. */
    val hasPass: StateFlow<Boolean> = _hasPass.asStateFlow()

    fun setMode(mode: ManaMode) {
        prefs.edit().putString("mode", mode.name).apply()
        _mode.value = mode
    }

    /** A world that needs the pass is refused while the pass is not owned. */
    fun setTheme(theme: ManaTheme): Boolean {
        if (theme.needsPass && !hasPass.value) return false
        prefs.edit().putString("theme", theme.id).apply()
        _theme.value = theme
        return true
    }

    /** Takes the pass state from the billing side; without it a pass-only world falls back. */
    suspend fun syncThemePass(client: ThemePassClient) {
        val owned = runCatching { client.hasThemePass() }.getOrDefault(false)
        prefs.edit().putBoolean("pass", owned).apply()
        _hasPass.value = owned
        if (!owned && theme.value.needsPass) {
            prefs.edit().putString("theme", defaultId).apply()
            _theme.value = ManaTheme.byId(defaultId)
        }
    }
}

/** Billing stand-in for the theme pass (the maker's store is not available here): always unpaid. */
class ThemePassClient(@Suppress("unused") private val http: HttpClient, @Suppress("unused") private val auth: AuthClient) {
    suspend fun hasThemePass(): Boolean = false
}

/** Applies the stored mode and colour world to [content]. */
@Composable
fun ManaThemedApp(store: ManaThemeStore, content: @Composable () -> Unit) {
    val mode by store.mode.collectAsState()
    val theme by store.theme.collectAsState()
    val dark = when (mode) {
        ManaMode.SYSTEM -> isSystemInDarkTheme()
        ManaMode.LIGHT -> false
        ManaMode.DARK -> true
    }
    val primary = Color(theme.primary)
    val secondary = Color(theme.secondary)
    val colors = if (dark) {
        darkColorScheme(primary = primary, secondary = secondary)
    } else {
        lightColorScheme(primary = primary, secondary = secondary)
    }
    MaterialTheme(colorScheme = colors, content = content)
}
