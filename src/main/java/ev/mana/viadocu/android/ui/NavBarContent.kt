/*
 * Draws one bottom bar item per Dest entry, selecting the item whose route equals current (none
 * when current is null), and switches tabs with per-tab saved state.
 */
package ev.mana.viadocu.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class NavBarContent(
    private val current: String?,
    private val nav: NavHostController,
) {
    @Composable
    operator fun RowScope.invoke() {
        Dest.entries.forEach { dest ->
            val onClick = remember(nav, dest) {
                {
                    nav.navigate(dest.route) {
                        // Clearing back to the start destination while saving state keeps tab
                        // switches from stacking up; restoreState then brings that saved state
                        // back.
                        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                }
            }
            NavigationBarItem(
                selected = current == dest.route,
                onClick = onClick,
                icon = { NavBarIcon(dest) },
                label = { NavBarLabel(dest) },
            )
        }
    }
}
