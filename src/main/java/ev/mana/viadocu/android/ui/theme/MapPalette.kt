/*
 * Holds the map's fixed colours, each given as an HSL triple and turned into a Compose Color once
 * when the object is first used. The Int getters convert again on every read. hsl uses the usual
 * two-anchor method: from lightness and saturation it derives values q and p, then hslChannel
 * turns each hue offset into one RGB channel.
 */
package ev.mana.viadocu.android.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

object MapPalette {
    val trailNew = hsl(214.0, 85.0, 50.0)
    val trailKnown = hsl(210.0, 38.0, 62.0)
    val trailCasing = Color.White
    val dwellShort = hsl(142.0, 62.0, 40.0)
    val dwellMedium = hsl(46.0, 95.0, 50.0)
    val dwellLong = hsl(4.0, 74.0, 50.0)
    val dwellNone = hsl(216.0, 10.0, 60.0)
    val photo = hsl(190.0, 70.0, 40.0)
    val warning = hsl(38.0, 92.0, 50.0)

    /**
     * Each read calls toArgb again, so callers get a packed ARGB Int without a cached copy.
     */
    val trailNewArgb: Int get() = trailNew.toArgb()
    val trailKnownArgb: Int get() = trailKnown.toArgb()
    val casingArgb: Int get() = trailCasing.toArgb()

    // Local HSL→RGB (h ∈ 0..360, s/l ∈ 0..100).
    fun hsl(h: Double, s: Double, l: Double): Color {
        val hh = h / 360.0
        val ss = s / 100.0
        val ll = l / 100.0
        if (ss == 0.0) {
            val v = ll.toFloat()
            return Color(v, v, v)
        }
        // Example for hsl(214, 85, 50): ll is 0.5, which is not below 0.5, so q = 0.5 + 0.85 −
        // 0.425 = 0.925 and p = 1.0 − 0.925 = 0.075.
        val q = if (ll < 0.5) ll * (1 + ss) else ll + ss - ll * ss
        val p = 2 * ll - q
        return Color(
            hslChannel(p, q, hh + 1.0 / 3.0).toFloat(),
            hslChannel(p, q, hh).toFloat(),
            hslChannel(p, q, hh - 1.0 / 3.0).toFloat(),
        )
    }

    private fun hslChannel(p: Double, q: Double, tIn: Double): Double {
        var t = tIn
        // Shifting the hue by ±1/3 can leave 0..1, so t is wrapped back into that range. For h =
        // 4, 0.011 − 0.333 = −0.322 becomes 0.678.
        if (t < 0) t += 1.0
        if (t > 1) t -= 1.0
        return when {
            t < 1.0 / 6.0 -> p + (q - p) * 6 * t
            t < 1.0 / 2.0 -> q
            t < 2.0 / 3.0 -> p + (q - p) * (2.0 / 3.0 - t) * 6
            else -> p
        }
    }
}
