/*
 * Summarises a track with distance, speed, point count, end address and optional fuel and event
 * figures, and loads its points on demand. Jackson maps the type property "merged" here, and
 * RegularTrackInfo reuses all of this by only supplying a track id. loadAndDrawTrack clears the
 * marker, requests points for the start-to-end range, and on success draws them only if this track
 * is still selected.
 */
package com.elralix.android.client.app.entity.track;

import app.core.ApiCallback;
import app.core.DisplayFormatter;
import app.core.MeasurementSystem;
import app.core.TrackListScreen;
import app.core.TrackOverlay;
import app.core.UnitFormatter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.elralix.android.client.app.api.track.TrackReadRequest;
import com.elralix.android.client.app.api.track.TrackReadResponse;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.xgps.client.app.R;

import org.joda.time.format.PeriodFormatter;

@JsonTypeName("merged")
public class MergedTrackInfo extends LastingTrackInfo {
    public double length;
    public int maxSpeed;
    public int points;
    public String endAddress;
    /**
     * Boxed so a missing value stays null rather than zero; equals and hashCode treat null as a
     * value of its own.
     */
    public Double normFuelConsumed;
    public Integer eventCount;

    @Override
    public int getChildType() {
        return MERGED_TRACK;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MergedTrackInfo that = (MergedTrackInfo) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // the bit-based hash below.
        if (Double.compare(that.length, length) != 0) return false;
        if (maxSpeed != that.maxSpeed) return false;
        if (points != that.points) return false;
        if (endAddress != null ? !endAddress.equals(that.endAddress) : that.endAddress != null)
            return false;
        if (normFuelConsumed != null ? !normFuelConsumed.equals(that.normFuelConsumed) : that.normFuelConsumed != null)
            return false;
        return eventCount != null ? eventCount.equals(that.eventCount) : that.eventCount == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = super.hashCode();
        // Folds the 64-bit pattern of length into an int by xoring its high and low halves.
        temp = Double.doubleToLongBits(length);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + maxSpeed;
        result = 31 * result + points;
        result = 31 * result + (endAddress != null ? endAddress.hashCode() : 0);
        result = 31 * result + (normFuelConsumed != null ? normFuelConsumed.hashCode() : 0);
        result = 31 * result + (eventCount != null ? eventCount.hashCode() : 0);
        return result;
    }

    @Override
    public void fillLayout(View v, Context context, PeriodFormatter periodHours, PeriodFormatter periodMins, MeasurementSystem units) {
        super.fillLayout(v, context, periodHours, periodMins, units);

        TextView trackLength = (TextView) v.findViewById(R.id.trackLength);
        // Distance is printed with two decimals in the chosen measurement system.
        trackLength.setText(UnitFormatter.formatDistanceKm(context, length, units, 2));

        TextView trackEnd = (TextView) v.findViewById(R.id.endAddress);
        CharSequence time = DisplayFormatter.formatTime(endDate, v.getContext());

        // The formatted string is parsed as HTML; the time and endAddress fill its two format
        // arguments in that order.
        trackEnd.setText(Html.fromHtml(context.getString(R.string.track_time_and_address, time, endAddress)));
        trackEnd.setVisibility(android.view.View.VISIBLE);

        View stickView = v.findViewById(R.id.stickView);
        stickView.setVisibility(View.VISIBLE);

        View finishIcon = v.findViewById(R.id.finishIcon);
        finishIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public String toString() {
        return "MergedTrackInfo{" +
                "length=" + length +
                ", maxSpeed=" + maxSpeed +
                ", points=" + points +
                ", endDate=" + endDate +
                ", endAddress='" + endAddress + '\'' +
                ", normFuelConsumed=" + normFuelConsumed +
                ", eventCount=" + eventCount +
                "} " + super.toString();
    }

    @Override
    public void loadAndDrawTrack(final TrackListScreen screen, String name, int color, boolean colorIndividually,
                                 boolean drawNumbers) {
        // Dropped before the request so that, if the response is empty or arrives after the
        // selection moved, no earlier overlay stays attached to this item.
        setTrackMarker(null);
        // getTrackId is null here and the id in RegularTrackInfo; getEndDate supplies endDate, and
        // 2000 and the drawing flags pass through unchanged.
        screen.api.execute(
                new TrackReadRequest(getTrackId(), color, startDate, getEndDate(), 2000,
                        colorIndividually, drawNumbers),
                new ApiCallback<TrackReadResponse>(screen.getActivity()) {
                    @Override
                    protected void onSuccess(final TrackReadResponse resp) {
                        // Another track may have been selected while the request ran; drawing then
                        // would put a track on the map that is no longer chosen.
                        if (!screen.isSelected(MergedTrackInfo.this)) return;

                        // With no points nothing is drawn and the marker stays null.
                        if (resp.list.isEmpty()) {
                            return;
                        }

                        // The stroke color comes from screen.pickTrackColor, not from the color
                        // argument sent in the request.
                        TrackOverlay m = screen.getMapController().drawTrack(resp.list, MergedTrackInfo.this,
                                screen.pickTrackColor());
                        setTrackMarker(m);

                        screen.showTrackOnMap(MergedTrackInfo.this);
                    }

                    @Override
                    protected void onRequestFinish() {
                        MapActivity mapActivity = (MapActivity) screen.getActivity();
                        mapActivity.hideProgress();
                    }
                });
    }
}
