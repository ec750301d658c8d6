package core

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.MenuItem

/**
 * Puts a count badge on an options-menu icon (e.g. the unread events action): the icon with a
 * coloured circle and the text in its top-right corner; null text shows the plain icon.
 */
object MenuBadge {

    enum class BadgeColor(val color: Int) {
        RED(0xFFE53935.toInt()),
        GREY(0xFF9E9E9E.toInt())
    }

    @JvmStatic
    fun setBadge(context: Context, item: MenuItem?, icon: Drawable?, color: BadgeColor, text: String?) {
        if (item == null || icon == null) return
        if (text == null) {
            item.icon = icon
            return
        }
        val density = context.resources.displayMetrics.density
        item.icon = LayerDrawable(arrayOf(icon, BadgeDrawable(text, color.color, density)))
    }

    /** The circle with the text, drawn over the icon's top-right corner. */
    private class BadgeDrawable(val text: String, color: Int, density: Float) : Drawable() {
        private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = 0xFFFFFFFF.toInt()
            textSize = 9 * density
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            val radius = b.width().coerceAtMost(b.height()) / 3f
            val cx = b.right - radius
            val cy = b.top + radius
            canvas.drawCircle(cx, cy, radius, circle)
            canvas.drawText(text, cx, cy - (label.ascent() + label.descent()) / 2, label)
        }

        override fun setAlpha(alpha: Int) {
            circle.alpha = alpha
            label.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            circle.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
