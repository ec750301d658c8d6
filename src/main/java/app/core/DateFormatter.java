/*
 * Formats an instant with Android's DateUtils after reinterpreting its local field values as UTC,
 * and ORs a fixed flag into the caller's flags.
 */
package app.core;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;

public abstract class DateFormatter {
    private static final DateTime EPOCH = new DateTime(0, DateTimeZone.UTC);

    public static String format(Context context, ReadableInstant dateTime, int i) {
        return DateUtils.formatDateTime(context, toUtcMillis(dateTime), i | 8192);
    }

    private static long toUtcMillis(ReadableInstant dateTime) {
        // withZoneRetainFields keeps the wall-clock fields and changes only the zone, so 10:00 at
        // +02:00 becomes 10:00 UTC, and the millis shift by two hours.
        return (dateTime instanceof DateTime ? (DateTime) dateTime : new DateTime(dateTime))
                .withZoneRetainFields(DateTimeZone.UTC)
                .getMillis();
    }
}
