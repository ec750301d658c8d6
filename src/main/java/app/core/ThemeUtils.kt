package app.core

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.core.graphics.ColorUtils

/**
 * Colours taken from the current theme, and the text colour that reads on a coloured background.
 */
object ThemeUtils {

    private fun themeColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }

    @JvmStatic
    fun getPrimaryColor(context: Context): Int = themeColor(context, androidx.appcompat.R.attr.colorPrimary)

    @JvmStatic
    fun getAccentColor(context: Context): Int = themeColor(context, androidx.appcompat.R.attr.colorAccent)

    /** The background of a generated avatar (initials on an oval): the theme's primary colour. */
    @JvmStatic
    fun getDefaultColor(context: Context): Int = getPrimaryColor(context)

    /** The title colour of a flat toolbar, which has the window background: the theme's primary text colour. */
    @JvmStatic
    fun getTitleTextColor(context: Context): Int {
        val a = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
        val color = a.getColor(0, Color.BLACK)
        a.recycle()
        return color
    }

    /** Black on light backgrounds, white on dark ones. */
    @JvmStatic
    fun contrastTextColor(backgroundColor: Int, context: Context): Int =
        if (ColorUtils.calculateLuminance(backgroundColor) > 0.5) Color.BLACK else Color.WHITE
}
