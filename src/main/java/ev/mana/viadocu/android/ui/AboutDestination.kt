/*
 * Renders the about screen and gives it a back callback that pops the navigation stack.
 */
package ev.mana.viadocu.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.viadocu.android.ui.screens.AboutScreen

class AboutDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembered per controller so recomposition keeps one lambda; Unit drops popBackStack's
        // Boolean.
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        AboutScreen(onBack = onBack)
    }
}
