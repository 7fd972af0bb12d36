package ev.mana.viadocu.android.domain

import kotlinx.datetime.Instant

/**
 * A single trip, split out of a day's GPS points by a long time gap — see [OutingBuilder].
 * The [recap] is built from just the trip's own points, so its metrics cover exactly this trip,
 * not the whole day. [id] is the start instant in epoch seconds.
 */
data class Outing(
    val id: String,
    val start: Instant,
    val end: Instant,
    val recap: DayRecap,
    val points: List<RecapPoint>,
)
