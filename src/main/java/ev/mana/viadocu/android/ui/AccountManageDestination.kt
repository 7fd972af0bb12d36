/*
 * Renders the account management screen, whose only navigation is going back by popping the stack.
 */
package ev.mana.viadocu.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.viadocu.android.ui.screens.AccountManageScreen

class AccountManageDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The trailing Unit makes the lambda's type () -> Unit instead of () -> Boolean.
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        AccountManageScreen(onBack = onBack)
    }
}
