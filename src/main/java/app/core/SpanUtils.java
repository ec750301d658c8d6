/*
 * Sets a span after removing every span of the same class that has exactly the same start, end and
 * flags, so repeated calls don't stack duplicates.
 */
package app.core;

import android.text.Spannable;

public abstract class SpanUtils {
  public static void setUniqueSpan(Spannable spannable,
      Object span, int start, int end, int flags) {
    for (Object existingSpan : spannable.getSpans(start, end, span.getClass())) {
      if (spannable.getSpanStart(existingSpan) == start
          && spannable.getSpanEnd(existingSpan) == end
          && spannable.getSpanFlags(existingSpan) == flags) {
        spannable.removeSpan(existingSpan);
      }
    }
    spannable.setSpan(span, start, end, flags);
  }
}
