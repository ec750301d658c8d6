/*
 * Shows a tracker's GPS data. Signal level, speed and update time go through the shared panel
 * presenter, while coordinates and compass direction are formatted here. Every state change
 * rewrites all five text views, and missing GPS data shows a dash.
 */
package com.elralix.android.client.app.card;

import android.content.Context;
import android.widget.TextView;

import butterknife.InjectView;

import com.elralix.android.client.app.AppContext;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.view.TrackerStatePanelPresenter;
import com.elralix.xgps.client.app.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PositionCard extends TrackerCard {

    /**
     * Prints at least one and up to five decimals, with US symbols so the separator is always a
     * dot. For example, 55.751244 prints as 55.75124 and 37 as 37.0.
     */
    private static final DecimalFormat coordinateFormat = new DecimalFormat("0.0####", new DecimalFormatSymbols(Locale.US));
    /**
     * Order matters: index i covers the 45-degree sector centred on i*45 degrees, starting at
     * north and going clockwise.
     */
    private static final int[] directionLabels = {
            R.string.direction_n,
            R.string.direction_ne,
            R.string.direction_e,
            R.string.direction_se,
            R.string.direction_s,
            R.string.direction_sw,
            R.string.direction_w,
            R.string.direction_nw,
    };

    @InjectView(R.id.gpsSignalLevelText)
    protected TextView gpsSignalLevelText;
    @InjectView(R.id.gpsSpeedText)
    protected TextView gpsSpeedText;
    @InjectView(R.id.updatedTimeText)
    protected TextView updatedTimeText;
    @InjectView(R.id.coordinatesText)
    protected TextView coordinatesText;
    @InjectView(R.id.directionText)
    protected TextView directionText;

    public PositionCard(final Context context, int trackerId, final AppContext app) {
        super(context, context.getString(R.string.location_title), R.layout.card_position, trackerId, app);
    }

    private String getDirectionText(final SourceState state) {
        if (state.gps == null) {
            return " — ";
        }
        // The final % 8 folds a rounded 8 back to north. For example, heading 350 gives 7.78,
        // which rounds to 8 and becomes index 0; heading 100 gives 2.22, index 2, east.
        int index = (int) Math.round(state.gps.heading % 360.0 / 45.0) % 8;
        return formatText(directionLabels[index]).toString();
    }

    private void updateCoordinates(final SourceState state) {
        // A GPS fix without a location also shows a dash.
        if (state.gps != null && state.gps.location != null) {
            String s =
                    formatText(R.string.latitude) + ":\u00a0" + coordinateFormat.format(state.gps.location.lat) + " " +
                            formatText(R.string.longitude) + ":\u00a0" + coordinateFormat.format(state.gps.location.lng);
            coordinatesText.setText(s);
        } else {
            coordinatesText.setText(" — ");
        }
    }

    @Override
    public int getCardType() {
        return 0;
    }

    @Override
    protected void onStateChanged(final SourceState state) {
        TrackerStatePanelPresenter.setGpsSignalText(getContext(), appContext, state.gps, gpsSignalLevelText);
        TrackerStatePanelPresenter.setSpeedText(state, getContext(), appContext, gpsSpeedText);
        TrackerStatePanelPresenter.setUpdatedTimeFromGps(state.gps, appContext, updatedTimeText);
        updateCoordinates(state);
        directionText.setText(formatText(R.string.direction) + ": " + getDirectionText(state));
    }
}
