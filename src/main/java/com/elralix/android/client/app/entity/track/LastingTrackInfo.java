/*
 * Adds an end time to a track so the row can show how long it lasted; getEndDate returns endDate
 * instead of the start time the base class uses.
 */
package com.elralix.android.client.app.entity.track;

import app.core.MeasurementSystem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;

public abstract class LastingTrackInfo extends TrackInfo {
    public DateTime endDate;

    @Override
    public DateTime getEndDate() {
        return endDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LastingTrackInfo that = (LastingTrackInfo) o;

        // Checked after the parent's fields; two null end dates count as equal.
        return endDate != null ? endDate.equals(that.endDate) : that.endDate == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        return result;
    }

    @Override
    public void fillLayout(View v, Context context, PeriodFormatter periodHours, PeriodFormatter periodMins, MeasurementSystem units) {
        super.fillLayout(v, context, periodHours, periodMins, units);

        TextView trackDuration = (TextView) v.findViewById(R.id.trackDuration);
        // PeriodType.time() has no day or larger fields, so long spans pile up in hours: 26 hours
        // prints as 26 hours through periodHours, while 45 minutes has zero hours and is printed
        // with periodMins.
        Period period = new Period(startDate, endDate, PeriodType.time()).normalizedStandard(PeriodType.time());

        if (period.getHours() > 0) {
            trackDuration.setText(periodHours.print(period));
        } else {
            trackDuration.setText(periodMins.print(period));
        }
    }
}
