// Stand-in for the maker's library ev.mana.core.time (not available here): German date words.
package ev.mana.core.time

import kotlinx.datetime.LocalDate
import kotlinx.datetime.isoDayNumber

object ManaDate {
    private val months = listOf(
        "Januar", "Februar", "März", "April", "Mai", "Juni",
        "Juli", "August", "September", "Oktober", "November", "Dezember",
    )
    private val weekdays = listOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So")

    /** 1 → "Januar". */
    fun monthName(month: Int): String = months[month - 1]

    /** E.g. "Mo, 3. März". */
    fun weekdayDate(date: LocalDate): String =
        "${weekdays[date.dayOfWeek.isoDayNumber - 1]}, ${date.dayOfMonth}. ${monthName(date.monthNumber)}"
}
