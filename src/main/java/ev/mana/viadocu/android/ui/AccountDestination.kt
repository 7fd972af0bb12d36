/*
 * Renders the account screen and turns each of its five actions into a navigation call on the
 * shared controller: back pops the stack, the other four push a fixed route.
 */
package ev.mana.viadocu.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.viadocu.android.ui.screens.AccountScreen

class AccountDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        // Each route string must name a destination in the controller's graph, otherwise navigate
        // throws at click time.
        val onManage = remember(nav) { { nav.navigate("account-manage"); Unit } }
        val onAppearance = remember(nav) { { nav.navigate("aussehen"); Unit } }
        val onFeedback = remember(nav) { { nav.navigate("feedback"); Unit } }
        val onAbout = remember(nav) { { nav.navigate("about"); Unit } }
        AccountScreen(
            onBack = onBack,
            onManage = onManage,
            onAppearance = onAppearance,
            onFeedback = onFeedback,
            onAbout = onAbout,
        )
    }
}
