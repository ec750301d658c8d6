/*
 * Android helpers for screen density, screen size class, toolbar style and HTML text, plus a small
 * immutable map builder. Each helper reads the context's resources at call time and keeps no
 * state.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class DeviceUtils {
    /**
     * Scales by densityDpi over the 160 dpi baseline; at 480 dpi, 10 dp becomes 30 px.
     */
    public static float dpToPx(float dp, Context context) {
        return (dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    /**
     * Reads arguments as key, value, key, value. A trailing unpaired key is dropped, a later
     * duplicate key overwrites the earlier one, and the result cannot be modified.
     */
    public static Map mapOf(Object... pairs) {
        Map tmpMap = new HashMap();
        int i = 0;
        while (i < pairs.length - 1) {
            int i2 = i + 1;
            tmpMap.put(pairs[i], pairs[i2]);
            i = i2 + 1;
        }
        return Collections.unmodifiableMap(tmpMap);
    }

    /**
     * Masks out the size bits of screenLayout and compares the size constants as numbers, so
     * extra-large screens also count as large.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Whether toolbars are drawn flat, in the window background colour (bool resource flatToolbar,
     * which a resource qualifier may set per screen or theme).
     */
    public static boolean useFlatToolbar(Context context) {
        return context.getResources().getBoolean(R.bool.flatToolbar);
    }

    /**
     * Parses the HTML and sets a link movement method so links in the text can be clicked.
     */
    public static void setHtmlText(TextView textView, String html, boolean defaultLinkColor) {
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // With defaultLinkColor, links take the default link color; otherwise they follow the text
        // colors.
        if (defaultLinkColor) {
            textView.setLinkTextColor(textView.getLinkTextColors().getDefaultColor());
        } else {
            textView.setLinkTextColor(textView.getTextColors());
        }
    }
}
