/*
 * Exposes the map and places route content as object fields that point to mapRouteContent and
 * placesRouteContent, so navigation setup refers to one shared lambda for each.
 */
package ev.mana.viadocu.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Gemeinsam genutzte Composable-Lambdas für die Routen von ViadocuRoot.
 * */
internal object ComposableSingletonsViadocuRootKt {
  internal val mapRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = mapRouteContent

  internal val placesRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = placesRouteContent

}
