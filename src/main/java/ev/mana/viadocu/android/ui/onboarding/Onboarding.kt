/*
 * Records in private shared preferences whether first-run onboarding was finished, and shows the
 * onboarding flow. The flag is written before control returns through onDone, so onboardingSeen is
 * already true when the caller reacts.
 */
package ev.mana.viadocu.android.ui.onboarding

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

import ev.mana.ui.ManaOnboarding

private const val PREFS = "viadocu_prefs"
/**
 * Changing this key sends every install through onboarding again, because the old flag is no
 * longer read and getBoolean falls back to false.
 */
private const val KEY_SEEN = "onboarding_seen_v1"

/** True once the user has finished onboarding; stored in shared preferences. */
fun onboardingSeen(context: Context): Boolean =
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SEEN, false)

private fun markOnboardingSeen(context: Context) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SEEN, true).apply()
}

@Composable
fun ViadocuOnboarding(onDone: () -> Unit) {
    val context = LocalContext.current
    ManaOnboarding(
        brand = ViadocuOnboardingBrand,
        pages = ViadocuOnboardingPages,
        onDone = {
            markOnboardingSeen(context)
            onDone()
        },
    )
}
