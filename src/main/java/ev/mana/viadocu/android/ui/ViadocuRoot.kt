/*
 * Builds the app shell from a single NavController. The route of the current back-stack entry
 * decides whether the top bar with the settings button and the bottom navigation bar appear: they
 * show only on routes that match a Dest tab. The NavHost holds the tab routes plus subpages such
 * as account, appearance, feedback, about and outing detail. Most routes render through
 * destination objects that are remembered per controller and invoked with the AnimatedContentScope
 * and the back-stack entry. NavBarIcon and NavBarLabel draw a single Dest inside the bar.
 */
package ev.mana.viadocu.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ev.mana.viadocu.android.ViadocuApp

/**
 * App-Root: Tabs Karte / Tagebuch / Orte unten, Einstellungen oben rechts,
 * darunter der NavHost mit allen Routen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ViadocuRoot() {
    val context = LocalContext.current
    // The container is resolved once per composition and reused across recompositions.
    val container = remember { (context.applicationContext as ViadocuApp).container }
    val nav = rememberNavController()
    val entry by nav.currentBackStackEntryAsState()
    // The route is null before the first destination is placed. In that case tab is null and both
    // bars stay hidden.
    val current = entry?.destination?.route
    // Die Unterseiten bringen ihre eigene Leiste mit Zurück mit.
    val tab = Dest.entries.firstOrNull { it.route == current }
    // The scaffold's inner padding is passed to the NavHost so route content is not drawn under
    // the bars.
    Scaffold(
        topBar = {
            if (tab != null) {
                TopAppBar(
                    title = { Text(tab.label) },
                    actions = {
                        IconButton(onClick = { nav.navigate("account") }) {
                            Icon(Icons.Filled.Settings, contentDescription = "Einstellungen")
                        }
                    },
                )
            }
        },
        bottomBar = {
            if (tab != null) {
                // The bar content is rebuilt only when the route or controller changes, so the
                // highlighted tab follows navigation.
                val content = remember(current, nav) { NavBarContent(current, nav) }
                NavigationBar { with(content) { invoke() } }
            }
        },
    ) { padding ->
        NavHost(nav, startDestination = Dest.MAP.route, modifier = Modifier.padding(padding)) {
            // Map and places use shared, preconstructed content lambdas. The remaining routes wrap
            // a destination object.
            composable(Dest.MAP.route, content = ComposableSingletonsViadocuRootKt.mapRoute)
            // remember(nav) keeps one DiaryDestination per controller across recompositions, and
            // it is called with the scope and the entry.
            composable(Dest.DIARY.route) { remember(nav) { DiaryDestination(nav) }(this, it) }
            composable(Dest.PLACES.route, content = ComposableSingletonsViadocuRootKt.placesRoute)
            // {id} is a path placeholder, so navigating to "outing/abc" opens this route with id
            // abc in the entry's arguments.
            composable("outing/{id}") { remember(nav) { OutingDetailRoute(nav) }(this, it) }
            composable("account") { remember(nav) { AccountDestination(nav) }(this, it) }
            composable("account-manage") { remember(nav) { AccountManageDestination(nav) }(this, it) }
            // Only the appearance destination is also handed the container.
            composable("aussehen") { remember(nav) { AppearanceDestination(container, nav) }(this, it) }
            composable("feedback") { remember(nav) { FeedbackDestination(nav) }(this, it) }
            composable("about") { remember(nav) { AboutDestination(nav) }(this, it) }
        }
    }
}

@Composable
internal fun NavBarIcon(dest: Dest) {
    Icon(dest.icon, contentDescription = null)
}

@Composable
internal fun NavBarLabel(dest: Dest) {
    Text(dest.label)
}
