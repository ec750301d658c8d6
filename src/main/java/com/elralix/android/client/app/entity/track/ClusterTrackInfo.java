/*
 * Describes a group of tracker locations shown as one list row and one map marker rather than as a
 * line. Jackson picks this class when the JSON type property is "cluster". Inherited fillLayout
 * fills the start line and duration before this class swaps the icon and length text, and
 * loadAndDrawTrack draws directly without a server request. getBounds spans every point in the
 * list.
 */
package com.elralix.android.client.app.entity.track;

import androidx.core.content.res.ResourcesCompat;
import app.core.MapController;
import app.core.MapHelper;
import app.core.MeasurementSystem;
import app.core.TrackListScreen;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.android.gms.maps.model.LatLngBounds;
import com.elralix.android.client.app.entity.tracker.TrackerLocation;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.xgps.client.app.R;

import java.util.Collections;
import java.util.List;

import org.joda.time.format.PeriodFormatter;

@JsonTypeName("cluster")
public class ClusterTrackInfo extends LastingTrackInfo {
    /**
     * Member locations; getBounds requires this to be non-null.
     */
    public List<TrackerLocation> points;
    public boolean gsmLbs;
    public int precision;

    @Override
    public int getChildType() {
        return CLUSTER_TRACK;
    }

    /**
     * Equality needs the same runtime class, then the inherited fields, then these three; the
     * overlay in trackMarker is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ClusterTrackInfo that = (ClusterTrackInfo) o;

        if (gsmLbs != that.gsmLbs) return false;
        if (precision != that.precision) return false;
        return points != null ? points.equals(that.points) : that.points == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (points != null ? points.hashCode() : 0);
        result = 31 * result + (gsmLbs ? 1 : 0);
        result = 31 * result + precision;
        return result;
    }

    @Override
    public void fillLayout(View v, Context context, PeriodFormatter periodHours, PeriodFormatter periodMins, MeasurementSystem units) {
        super.fillLayout(v, context, periodHours, periodMins, units);

        // When gsmLbs is set the length slot shows the fixed text LBS instead of a distance;
        // otherwise GONE removes it so it takes no space.
        TextView trackLength = (TextView) v.findViewById(R.id.trackLength);
        if (gsmLbs) {
            trackLength.setText(LBS);
        } else {
            trackLength.setVisibility(View.GONE);
        }

        ImageView startIcon = (ImageView) v.findViewById(R.id.startIcon);
        startIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_multi_point_marker, context.getTheme()));
    }

    @Override
    public void loadAndDrawTrack(final TrackListScreen screen, String name, int color, boolean colorIndividually,
                                 boolean drawNumbers) {
        // A cluster has no track points to load; only its marker is drawn.
        setTrackMarker(screen.getMapController().drawTrack(Collections.emptyList(), this,
                MapController.DEFAULT_TRACK_COLOR));
        // No request is made, so the progress indicator is hidden right away; the cast requires
        // the screen's activity to be a MapActivity.
        MapActivity mapActivity = (MapActivity) screen.getActivity();
        mapActivity.hideProgress();

        screen.showTrackOnMap(this);
    }

    @Override
    public String toString() {
        return "ClusterTrackInfo{" +
                "points=" + points +
                ", gsmLbs=" + gsmLbs +
                ", precision=" + precision +
                ", endDate=" + endDate +
                "} " + super.toString();
    }

    public LatLngBounds getBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // With an empty list nothing is included, and LatLngBounds.Builder.build then throws
        // IllegalStateException.
        for (TrackerLocation point : points) {
            builder.include(MapHelper.toLatLng(point));
        }

        return builder.build();
    }
}
