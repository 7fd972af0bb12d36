package ev.mana.viadocu.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ev.mana.viadocu.android.ui.screens.MapScreen

/**
 * Inhalt der Karten-Route.
 * */
internal val mapRouteContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { MapScreen() }
