package ev.mana.viadocu.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ev.mana.viadocu.android.ui.screens.PlacesScreen

/**
 * Inhalt der Orte-Route.
 * */
internal val placesRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { PlacesScreen() }
