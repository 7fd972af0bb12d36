/*
 * Hosts the shared appearance screen as a navigation destination, supplying the container's theme
 * store and a back callback that pops the stack.
 */
package ev.mana.viadocu.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.ui.ManaAppearanceScreen
import ev.mana.viadocu.android.di.AppContainer

/** Wires the shared Mana Appearance screen to the AppContainer's ThemeStore. */
class AppearanceDestination(
    private val container: AppContainer,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembering with nav as key gives the screen the same lambda across recompositions
        // instead of a new one each time.
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        ManaAppearanceScreen(
            themeStore = container.themeStore,
            onBack = onBack,
        )
    }
}
