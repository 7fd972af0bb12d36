/*
 * Renders the diary and turns opening an outing into navigation to that outing's detail route.
 */
package ev.mana.viadocu.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.viadocu.android.ui.screens.DiaryScreen

class DiaryDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The id fills the path argument, so id "42" navigates to "outing/42".
        val onOpen = remember(nav) { { id: String -> nav.navigate("outing/$id") } }
        DiaryScreen(onOpenOuting = onOpen)
    }
}
