package ev.mana.viadocu.android.domain

import kotlinx.datetime.LocalDate

/** A calendar day of a trip together with its recap, ready to render as a digest card. */
data class DayDigest(
    val id: String,
    val date: LocalDate,
    val recap: DayRecap,
)
