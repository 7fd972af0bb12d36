package ev.mana.viadocu.android.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable

import java.util.LinkedHashMap

/**
 * Reusable, cached map-marker [BitmapDrawable]s: a filled circle with an optional ring, and a
 * circular pin with an optional emoji. Pixel sizes are density-independent (`sizeDp * density`),
 * so a marker looks the same physical size on every screen.
 */
internal object MapMarkers {
    // Small bounded LRU cache (access-ordered) for the marker bitmaps.
    private const val CACHE_MAX = 64
    private val cache =
        object : LinkedHashMap<String, BitmapDrawable>(16, 0.75f, true) {
            // With access order, this check evicts the least recently used marker as soon as a
            // 65th one is added.
            override fun removeEldestEntry(eldest: Map.Entry<String, BitmapDrawable>): Boolean =
                size > CACHE_MAX
        }

    private fun cached(key: String, build: () -> BitmapDrawable): BitmapDrawable =
        synchronized(cache) {
            // The build runs inside the lock, so concurrent callers asking for one key never
            // create two bitmaps.
            cache[key] ?: build().also { cache[key] = it }
        }

    /** Anti-aliased filled circle of [sizeDp] dp, ringed in [ringArgb] when [ringDp] is positive. */
    fun circle(
        context: Context,
        sizeDp: Int,
        fillArgb: Int,
        ringArgb: Int,
        ringDp: Float = 2f,
    ): BitmapDrawable {
        val density = context.resources.displayMetrics.density
        // Density is part of the key because the same dp size gives a different pixel bitmap on
        // each screen density.
        return cached("circle:$sizeDp:$fillArgb:$ringArgb:$ringDp:$density") {
            // For example, 12 dp at density 2.75 gives 33 px. The size never drops below 4 px.
            val px = (sizeDp * density).toInt().coerceAtLeast(4)
            val ring = ringDp * density
            val bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val c = px / 2f
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = fillArgb
            canvas.drawCircle(c, c, c - ring, paint)
            if (ring > 0f) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = ring
                paint.color = ringArgb
                // The stroke is centred half a ring inside the edge. It spans from c minus ring
                // out to c, so it meets the fill exactly and is not clipped.
                canvas.drawCircle(c, c, c - ring / 2, paint)
            }
            BitmapDrawable(context.resources, bitmap)
        }
    }

    /**
     * Circular place pin (filled disc with a white rim + centered [emoji]). A null / empty [emoji]
     * renders a plain disc.
     */
    fun placePin(
        context: Context,
        sizeDp: Int,
        fillArgb: Int,
        emoji: String?,
    ): BitmapDrawable {
        val density = context.resources.displayMetrics.density
        return cached("pin:$sizeDp:$fillArgb:$emoji:$density") {
            val px = (sizeDp * density).toInt().coerceAtLeast(8)
            val bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val c = px / 2f
            val rim = 1.5f * density
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = fillArgb
            canvas.drawCircle(c, c, c - 1f * density, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = rim
            paint.color = Color.WHITE
            canvas.drawCircle(c, c, c - rim, paint)
            if (!emoji.isNullOrEmpty()) {
                val text = Paint(Paint.ANTI_ALIAS_FLAG)
                text.textAlign = Paint.Align.CENTER
                text.textSize = px * 0.5f
                // Ascent is negative, so subtracting half of ascent plus descent centres the glyph
                // vertically on c.
                val baseline = c - (text.fontMetrics.ascent + text.fontMetrics.descent) / 2f
                canvas.drawText(emoji, c, baseline, text)
            }
            BitmapDrawable(context.resources, bitmap)
        }
    }
}
