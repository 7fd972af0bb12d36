package ev.mana.viadocu.android.domain

import kotlinx.datetime.Instant

/** Eine Wegpunkt-Probe für den Discovery-Recap. */
data class RecapPoint(val latitude: Double, val longitude: Double, val recordedAt: Instant)
