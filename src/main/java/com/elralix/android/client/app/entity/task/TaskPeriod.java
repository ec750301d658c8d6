/*
 * Maps each selectable task period to a time range in a given zone and to a label resource. Every
 * constant computes its range from the current clock at call time, so two calls can return
 * different intervals. TODAY, TOMORROW, WEEK and YESTERDAY start at a local midnight and end one
 * second before a local day boundary; MONTH does neither at its end.
 */
package com.elralix.android.client.app.entity.task;

import com.elralix.xgps.client.app.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

public enum TaskPeriod {
    YESTERDAY {
        @Override
        public Interval getInterval(DateTimeZone timezone) {
            DateTime now = new DateTime(timezone);

            // Stepping one second back from today's midnight lands on 23:59:59 of the previous
            // day; taking that instant's start of day then gives yesterday's midnight, even across
            // a daylight-saving change.
            DateTime end = now.withTimeAtStartOfDay().minusSeconds(1);
            DateTime start = end.withTimeAtStartOfDay();

            return new Interval(start, end);
        }

        @Override
        public int getStringRes() {
            return R.string.taskPeriodYesterday;
        }
    },

    TODAY {
        @Override
        public Interval getInterval(DateTimeZone timezone) {
            DateTime now = new DateTime(timezone);

            DateTime start = now.withTimeAtStartOfDay();
            // plusDays counts calendar days in the zone, so on a daylight-saving day the range can
            // span 23 or 25 hours.
            DateTime end = start.plusDays(1).minusSeconds(1);

            return new Interval(start, end);
        }

        @Override
        public int getStringRes() {
            return R.string.taskPeriodToday;
        }
    },

    TOMORROW {
        @Override
        public Interval getInterval(DateTimeZone timezone) {
            DateTime now = new DateTime(timezone);

            DateTime start = now.withTimeAtStartOfDay().plusDays(1);
            DateTime end = start.plusDays(1).minusSeconds(1);

            return new Interval(start, end);
        }

        @Override
        public int getStringRes() {
            return R.string.taskPeriodTomorrow;
        }
    },

    WEEK {
        @Override
        public Interval getInterval(DateTimeZone timezone) {
            DateTime now = new DateTime(timezone);

            DateTime start = now.withTimeAtStartOfDay();
            DateTime end = start.plusWeeks(1).minusSeconds(1);

            return new Interval(start, end);
        }

        @Override
        public int getStringRes() {
            return R.string.taskPeriodWeek;
        }
    },

    MONTH {
        @Override
        public Interval getInterval(DateTimeZone timezone) {
            // Not aligned to a calendar month: called at 10:00 on the 10th of a 31-day month, it
            // yields 00:00 on the 7th to 09:59:59 on the 6th of the next month, because the start
            // is three days before today's midnight and the end keeps the current time of day.
            DateTime start = new DateTime(timezone).withTimeAtStartOfDay().minusDays(3);
            DateTime end = new DateTime(timezone).plusDays(27).minusSeconds(1);

            return new Interval(start, end);
        }

        @Override
        public int getStringRes() {
            return R.string.taskPeriodMonth;
        }
    };

    /**
     * Nothing is cached; each call reads the device clock again in the given zone.
     */
    public abstract Interval getInterval(DateTimeZone timezone);

    public abstract int getStringRes();


}
