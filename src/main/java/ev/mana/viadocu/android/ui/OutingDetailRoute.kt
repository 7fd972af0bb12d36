/*
 * Renders the outing detail screen for a navigation destination, reading its id argument and
 * popping the back stack on back.
 */
package ev.mana.viadocu.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.viadocu.android.ui.screens.OutingDetailScreen

class OutingDetailRoute(val nav: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Missing arguments or a missing id become an empty string.
        val id = entry.arguments?.getString("id").orEmpty()
        OutingDetailScreen(outingId = id, onBack = { nav.popBackStack() })
    }

}
