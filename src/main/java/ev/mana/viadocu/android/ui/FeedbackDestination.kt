/*
 * Renders the feedback screen and gives it a back callback that pops the navigation stack.
 */
package ev.mana.viadocu.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.viadocu.android.ui.screens.FeedbackScreen

class FeedbackDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Keyed on nav, so the same lambda is reused until the controller instance changes.
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        FeedbackScreen(onBack = onBack)
    }
}
