/*
 * Base for every row in a track list: Jackson reads the type property and picks one of four
 * subclasses by their type names, and each subclass reports an integer kind through getChildType.
 * Shared fields hold the start time, average speed and start address. Subclasses extend fillLayout
 * by calling it first, and loadAndDrawTrack stores the resulting map overlay through
 * setTrackMarker.
 */
package com.elralix.android.client.app.entity.track;

import app.core.DisplayFormatter;
import app.core.MeasurementSystem;
import app.core.TrackListScreen;
import app.core.TrackOverlay;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elralix.xgps.client.app.R;

import org.joda.time.DateTime;
import org.joda.time.format.PeriodFormatter;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(ClusterTrackInfo.class),
        @JsonSubTypes.Type(MergedTrackInfo.class),
        @JsonSubTypes.Type(RegularTrackInfo.class),
        @JsonSubTypes.Type(SingleReportTrackInfo.class)
})
@SuppressWarnings("WeakerAccess")
public abstract class TrackInfo {
    public DateTime startDate;
    public int avgSpeed;
    public String startAddress;

    // Distinct values returned by getChildType, one per subclass.
    public static final int REGULAR_TRACK = 0;
    public static final int SINGLE_REPORT_TRACK = 1;
    public static final int MERGED_TRACK = 2;
    public static final int CLUSTER_TRACK = 3;

    protected static final String LBS = "LBS";

    // Overlay drawn for this item, null until a load succeeds or after it is cleared; kept out of
    // equals, hashCode and toString.
    protected TrackOverlay trackMarker;

    public abstract int getChildType();

    public int getItemLayoutId() {
        return R.layout.tracks_item;
    }

    // Defaults to the start so single-point entries span zero time; LastingTrackInfo returns its
    // own endDate.
    public DateTime getEndDate() {
        return startDate;
    }

    // Null unless a subclass has a server id; MergedTrackInfo sends whatever this returns in its
    // request.
    public Integer getTrackId() {
        return null;
    }

    public TrackOverlay getTrackMarker() {
        return trackMarker;
    }

    public void setTrackMarker(TrackOverlay trackMarker) {
        this.trackMarker = trackMarker;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Matching on getClass rather than instanceof keeps a RegularTrackInfo unequal to a
        // MergedTrackInfo with the same fields, so equals stays symmetric across subclasses.
        if (o == null || getClass() != o.getClass()) return false;

        TrackInfo trackInfo = (TrackInfo) o;

        if (avgSpeed != trackInfo.avgSpeed) return false;
        if (startDate != null ? !startDate.equals(trackInfo.startDate) : trackInfo.startDate != null)
            return false;
        return startAddress != null ? startAddress.equals(trackInfo.startAddress) : trackInfo.startAddress == null;

    }

    @Override
    public int hashCode() {
        int result = startDate != null ? startDate.hashCode() : 0;
        result = 31 * result + avgSpeed;
        result = 31 * result + (startAddress != null ? startAddress.hashCode() : 0);
        return result;
    }

    public void fillLayout(View v, Context context, PeriodFormatter periodHours, PeriodFormatter periodMins,
                          MeasurementSystem units) {
        CharSequence time = DisplayFormatter.formatTime(startDate, context);
        TextView trackStart = (TextView) v.findViewById(R.id.startAddress);
        // Fills the start line from the same format string MergedTrackInfo uses for its end line.
        trackStart.setText(Html.fromHtml(context.getString(R.string.track_time_and_address, time, startAddress)));
    }

    // Each implementation in this package sets trackMarker and hides the MapActivity progress
    // indicator, either at once or when its request ends.
    public abstract void loadAndDrawTrack(TrackListScreen screen, String name, int color, boolean colorIndividually,
                                 boolean drawNumbers);

    @Override
    public String toString() {
        return "TrackInfo{" +
                "startDate=" + startDate +
                ", avgSpeed=" + avgSpeed +
                ", startAddress='" + startAddress + '\'' +
                '}';
    }
}
