package ev.mana.viadocu.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Gemeinsam genutzte Composable-Lambdas für die Routen von ViadocuRoot.
 * */
@Suppress("ObjectPropertyNaming", "PropertyName", "VariableNaming", "ktlint")
internal object ComposableSingletonsViadocuRootKt {
  /**
   * Both fields only alias the top-level lambdas, so each name refers to the same instance.
   */
  internal val lambda_1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = viadocuRootLambda1

  internal val lambda_2: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = viadocuRootLambda2

}
