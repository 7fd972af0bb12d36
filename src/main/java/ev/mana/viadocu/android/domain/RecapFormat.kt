/*
 * Formats recap figures (distance, share, duration) as display strings.
 */
package ev.mana.viadocu.android.domain

object RecapFormat {
    // Distanz: <1 km in Metern, sonst km mit einer Nachkommastelle.
    fun km(meters: Double): String = if (meters < 1000) "%.0f m".format(meters) else "%.1f km".format(meters / 1000)

    fun percent(fraction: Double): String = "${Math.round(fraction * 100.0)} %"

    fun duration(seconds: Double): String {
        // Truncates rather than rounds. Example: 3725.9 s gives "1 h 2 min", and 59 s gives "0
        // min".
        val total = seconds.toInt()
        val h = total / 3600
        val m = (total % 3600) / 60
        return if (h > 0) "$h h $m min" else "$m min"
    }
}
