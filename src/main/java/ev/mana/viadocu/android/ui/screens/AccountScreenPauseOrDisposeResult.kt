package ev.mana.viadocu.android.ui.screens

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * Pause/dispose result of the account screen's resume effect; there is nothing to undo.
 */
class AccountScreenPauseOrDisposeResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Left empty because pausing or leaving the screen needs no cleanup.
     */
    override fun runPauseOrOnDisposeEffect() {}
}
