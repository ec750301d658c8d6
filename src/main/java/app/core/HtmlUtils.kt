package app.core

import android.os.Build
import android.text.Html
import android.text.Spanned

/** Html.fromHtml with the flags argument on every API level (older ones ignore the flags). */
object HtmlUtils {
    @JvmStatic
    fun fromHtml(html: String, flags: Int): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, flags)
        else @Suppress("DEPRECATION") Html.fromHtml(html)
}
