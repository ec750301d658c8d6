/*
 * Describes a track that is a single position report: it extends TrackInfo directly, so getEndDate
 * returns startDate and the row hides its duration. Jackson maps the type property "single_report"
 * here. loadAndDrawTrack fetches points for that instant from the server and draws whatever comes
 * back in the default color, provided this item is still selected.
 */
package com.elralix.android.client.app.entity.track;

import app.core.ApiCallback;
import androidx.core.content.res.ResourcesCompat;
import app.core.MapController;
import app.core.MeasurementSystem;
import app.core.TrackListScreen;
import app.core.TrackOverlay;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.elralix.android.client.app.api.track.TrackReadRequest;
import com.elralix.android.client.app.api.track.TrackReadResponse;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.xgps.client.app.R;

import org.joda.time.format.PeriodFormatter;

@JsonTypeName("single_report")
public class SingleReportTrackInfo extends TrackInfo {
    public Integer id;
    /**
     * These defaults stay when the JSON omits the fields.
     */
    public int precision = 0;
    public boolean gsmLbs = false;

    @Override
    public int getChildType() {
        return SINGLE_REPORT_TRACK;
    }

    @Override
    public Integer getTrackId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SingleReportTrackInfo that = (SingleReportTrackInfo) o;

        // Checked after the base fields; the id comes last and two null ids count as equal.
        if (precision != that.precision) return false;
        if (gsmLbs != that.gsmLbs) return false;
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + precision;
        result = 31 * result + (gsmLbs ? 1 : 0);
        return result;
    }

    @Override
    public void fillLayout(View v, Context context, PeriodFormatter periodHours, PeriodFormatter periodMins, MeasurementSystem units) {
        super.fillLayout(v, context, periodHours, periodMins, units);

        // gsmLbs swaps the distance for the fixed text LBS; otherwise the slot is removed with
        // GONE.
        TextView trackLength = (TextView) v.findViewById(R.id.trackLength);
        if (gsmLbs) {
            trackLength.setText(LBS);
        } else {
            trackLength.setVisibility(View.GONE);
        }

        // A single report has no span to measure, so the duration slot is removed.
        TextView trackDuration = (TextView) v.findViewById(R.id.trackDuration);
        trackDuration.setVisibility(View.GONE);

        ImageView startIcon = (ImageView) v.findViewById(R.id.startIcon);
        startIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_single_point_marker, context.getTheme()));
    }

    /**
     * The id is left out of this text, though equals compares it.
     */
    @Override
    public String toString() {
        return "SingleReportTrackInfo{" +
                "precision=" + precision +
                ", gsmLbs=" + gsmLbs +
                "} " + super.toString();
    }

    @Override
    public void loadAndDrawTrack(final TrackListScreen screen, String name, int color, boolean colorIndividually,
                                 boolean drawNumbers) {
        // Cleared first so no earlier overlay stays tied to this item while the new request runs.
        setTrackMarker(null);
        // Start and end are both startDate here, so the request covers a single instant; 2000 and
        // the drawing flags pass through unchanged.
        screen.api.execute(
                new TrackReadRequest(getTrackId(), color, startDate, getEndDate(), 2000,
                        colorIndividually, drawNumbers),
                new ApiCallback<TrackReadResponse>(screen.getActivity()) {
                    @Override
                    protected void onSuccess(final TrackReadResponse resp) {
                        if (!screen.isSelected(SingleReportTrackInfo.this)) return;

                        // Unlike MergedTrackInfo, an empty list is not filtered out and reaches
                        // drawTrack, and the color is always DEFAULT_TRACK_COLOR.
                        TrackOverlay m = screen.getMapController().drawTrack(resp.list, SingleReportTrackInfo.this,
                                MapController.DEFAULT_TRACK_COLOR);
                        setTrackMarker(m);
                        screen.showTrackOnMap(SingleReportTrackInfo.this);
                    }

                    @Override
                    protected void onRequestFinish() {
                        MapActivity mapActivity = (MapActivity) screen.getActivity();
                        mapActivity.hideProgress();
                    }
                });
    }
}
