/*
 * Formatting helpers that turn Joda-Time values, periods, device ids and URLs into display
 * strings. Time patterns follow the device's 24-hour setting, read through the given Context, and
 * unit labels come from Android resources. The static methods need no instance. The others are
 * reached through the INSTANCE singleton because the constructor is private. formatDeviceId builds
 * on splitEqually.
 */
package app.core;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.text.format.DateFormat;

import com.elralix.xgps.client.app.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public final class DisplayFormatter {
   public static final DisplayFormatter INSTANCE = new DisplayFormatter();
   /**
    * Five language codes, built once in the static initializer.
    */
   private static final List cyrillicLanguages;

   static {
      String[] languageCodes = new String[]{"ru", "kk", "uk", "be", "ba"};
      cyrillicLanguages = CollectionsKt.listOf(languageCodes);
   }

   private DisplayFormatter() {
   }

   /**
    * Prints the short date in the formatter's default locale, then the time. The pattern's leading
    * space separates the two, so the date is followed by e.g. " 2:05 PM" or " 14:05".
    */
   public static final String formatDateWithTime(DateTime time, Context context) {
      String pattern = " h:mm a";
      if (DateFormat.is24HourFormat(context)) {
         pattern = " H:mm";
      }

      StringBuilder builder = new StringBuilder();
      DateTimeFormatter formatter = DateTimeFormat.shortDate();
      builder.append(formatter.print(time)).append(DateTimeFormat.forPattern(pattern).print(time));
      return builder.toString();
   }

   /**
    * Same as formatDateWithTime, except that the time is wrapped in parentheses after the date.
    */
   public static final String formatDateWithTimeParens(DateTime time, Context context) {
      String pattern = " (h:mm a)";
      if (DateFormat.is24HourFormat(context)) {
         pattern = " (H:mm)";
      }

      StringBuilder builder = new StringBuilder();
      builder.append(DateTimeFormat.shortDate().print(time)).append(DateTimeFormat.forPattern(pattern).print(time));
      return builder.toString();
   }

   public static final String formatTime(DateTime time, Context context) {
      String pattern;
      if (DateFormat.is24HourFormat(context)) {
         pattern = "H:mm";
      } else {
         pattern = "h:mm a";
      }

      String formatted = DateTimeFormat.forPattern(pattern).print(time);
      Intrinsics.checkNotNullExpressionValue(formatted, "forPattern(timePattern).print(dateTime)");
      return formatted;
   }

   /**
    * Fills MessageFormat placeholders such as {0} in the resource string with args in order.
    * MessageFormat treats single quotes as escapes, so a literal apostrophe must be doubled in the
    * resource.
    */
   public static final String formatResource(Context ctx, int resId, Object... args) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      Intrinsics.checkNotNullParameter(args, "args");
      String formatted = MessageFormat.format(ctx.getString(resId), Arrays.copyOf(args, args.length));
      Intrinsics.checkNotNullExpressionValue(formatted, "format(ctx.getString(resId), *args)");
      return formatted;
   }

   public static final String ensureHttpPrefix(String urlSource) {
      Intrinsics.checkNotNullParameter(urlSource, "urlSource");
      if (StringsKt.endsWith(urlSource, "/", false)) {
         int length = urlSource.length();
         String trimmed = urlSource.substring(0, length - 1);
         Intrinsics.checkNotNullExpressionValue(trimmed, "this as java.lang.String…ing(startIndex, endIndex)");
         urlSource = trimmed;
      }

      if (urlSource.length() == 0) {
         return urlSource;
      } else {
         Locale locale = Locale.getDefault();
         Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
         // Lowercasing is used only for the prefix test; the returned string keeps its original
         // case.
         String lower = urlSource.toLowerCase(locale);
         Intrinsics.checkNotNullExpressionValue(lower, "this as java.lang.String).toLowerCase(locale)");
         if (!StringsKt.startsWith(lower, "http://", false)) {
            locale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
            String lowercase = urlSource.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowercase, "this as java.lang.String).toLowerCase(locale)");
            if (!StringsKt.startsWith(lowercase, "https://", false)) {
               urlSource = "http://" + urlSource;
            }
         }

         return urlSource;
      }
   }

   public final String formatMonthDay(DateTime time, Context ctx) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      String pattern = "MMMM d";
      // Only a configuration locale exactly equal to Locale.US gets month-first order; every other
      // locale, including other English ones, gets day-first. No locale is passed to the
      // formatter, so month names come from its default.
      if (!Locale.US.equals(ctx.getResources().getConfiguration().locale)) {
         pattern = "d MMMM";
      }

      String formatted = DateTimeFormat.forPattern(pattern).print(time);
      Intrinsics.checkNotNullExpressionValue(formatted, "forPattern(pattern).print(dateTime)");
      return formatted;
   }

   /**
    * Groups the id into blocks of four separated by spaces, e.g. "ABCDEFGHIJ" becomes "ABCD EFGH
    * IJ".
    */
   public final String formatDeviceId(String deviceId) {
      Intrinsics.checkNotNullParameter(deviceId, "deviceId");
      String formatted = StringUtils.join((Iterable) this.splitEqually(deviceId, 4), ' ');
      Intrinsics.checkNotNullExpressionValue(formatted, "join(splitEqually(deviceId, 4), ' ')");
      return formatted;
   }

   public final String formatPeriod(Context ctx, Period period) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      Intrinsics.checkNotNullParameter(period, "period");
      // Days and hours are always part of the pattern, each followed by its short unit label from
      // resources and a space separator.
      PeriodFormatterBuilder builder = (new PeriodFormatterBuilder()).appendDays().appendSuffix(ctx.getString(R.string.days_short)).appendSeparator(" ").appendHours().appendSuffix(ctx.getString(R.string.hours_short)).appendSeparator(" ");
      // Minutes are added only for periods without a day component, e.g. 2h 30m keeps the minutes
      // but 1d 2h 30m drops them.
      if (period.getDays() == 0 && period.getMinutes() != 0) {
         builder.appendMinutes().appendSuffix(ctx.getString(R.string.minutes_short)).appendSeparator(" ");
      }

      // Seconds are added only when days, hours and minutes are all zero, so a 45-second period
      // still prints a value.
      if (period.getDays() == 0 && period.getHours() == 0 && period.getMinutes() == 0) {
         builder.appendSeconds().appendSuffix(ctx.getString(R.string.seconds_short)).appendSeparator(" ");
      }

      String formatted = builder.toFormatter().print(period);
      Intrinsics.checkNotNullExpressionValue(formatted, "periodFormatter.toFormatter().print(period)");
      return formatted;
   }

   /**
    * Same as formatTime, but for a LocalDateTime, which has no time zone.
    */
   public final String formatLocalTime(LocalDateTime time, Context context) {
      String pattern;
      if (DateFormat.is24HourFormat(context)) {
         pattern = "H:mm";
      } else {
         pattern = "h:mm a";
      }

      String formatted = DateTimeFormat.forPattern(pattern).print(time);
      Intrinsics.checkNotNullExpressionValue(formatted, "forPattern(timePattern).print(dateTime)");
      return formatted;
   }

   /**
    * Cuts text into consecutive pieces of size characters, of which only the last may be shorter.
    * size must be positive, since 0 makes the capacity division throw.
    */
   public final List splitEqually(String text, int size) {
      Intrinsics.checkNotNullParameter(text, "text");
      int textLength = text.length();
      // Capacity is the rounded-up piece count, e.g. length 10 and size 4 give 3; an empty string
      // yields an empty list.
      List parts = new ArrayList((textLength + size - 1) / size);

      for (int start = 0; start < text.length(); start += size) {
         int length = text.length();
         int end = Math.min(length, start + size);
         String part = text.substring(start, end);
         Intrinsics.checkNotNullExpressionValue(part, "this as java.lang.String…ing(startIndex, endIndex)");
         parts.add(part);
      }

      return parts;
   }
}
