/*
 * Click handler that passes the bound outing's id to onOpenOuting on every invocation.
 */
package ev.mana.viadocu.android.ui.screens

import ev.mana.viadocu.android.domain.Outing

private class OutingsListOpenOuting(
    private val onOpenOuting: (String) -> Unit,
    private val outing: Outing,
) : () -> Unit {

    override fun invoke() {
        onOpenOuting(outing.id)
    }
}
