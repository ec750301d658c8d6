/*
 * Shows a tracker's device id, model, tariff and connection status with a state icon, and is
 * titled by the tracker's label. bindState looks the tracker up in the session on each call. It
 * resolves model and tariff names through the session's lookup maps, so changes in the session
 * appear on the next bind.
 */
package com.elralix.android.client.app.card;

import util.DeviceIdFormatter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.elralix.android.client.app.AppContext;
import com.elralix.android.client.app.entity.billing.TariffEntity;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;
import com.elralix.android.client.app.entity.tracker.TrackerModelInfo;
import com.elralix.android.client.app.view.TrackerIconHelper;
import com.elralix.xgps.client.app.R;

public class BasicInfoCard extends TrackerCard {

    @InjectView(R.id.modelText)
    protected TextView modelText;
    @InjectView(R.id.tariffText)
    protected TextView tariffText;
    @InjectView(R.id.deviceIdText)
    protected TextView deviceIdText;
    @InjectView(R.id.trackerStatusText)
    protected TextView trackerStatusText;
    @InjectView(R.id.trackerStateIcon)
    protected ImageView trackerStateIcon;

    public BasicInfoCard(Context context, int trackerId, AppContext session) {
        super(context, trackerLabel(trackerId, session), R.layout.card_basic_info, trackerId, session);
    }

    /**
     * Static because it must run inside the super call, before the instance exists; an unknown
     * tracker id gives a dash as the title.
     */
    protected static String trackerLabel(int trackerId, AppContext session) {
        TrackerInfo state = session.getTracker(trackerId);
        return state == null ? " \u2014 " : state.label;
    }

    @Override
    public int getCardType() {
        return 1;
    }

    @Override
    protected void bindState(SourceState state) {
        TrackerInfo trackerInfo = session.getTracker(trackerId);
        // With no tracker info for this id nothing is changed, and the views keep whatever they
        // showed.
        if (trackerInfo != null) {
            String deviceId = DeviceIdFormatter.format(trackerInfo.source.deviceId);
            deviceIdText.setText(getText(R.string.tracker_identifier) + ": " + deviceId);
            TrackerModelInfo modelInfo = (TrackerModelInfo) session.getTrackerModels().get(trackerInfo.source.model);
            // Model and tariff names both fall back to a dash when their id is not found in the
            // session's map.
            String model = modelInfo == null ? " \u2014 " : modelInfo.name;
            modelText.setText(getText(R.string.tracker_model) + ": " + model);
            TariffEntity tariffEntity = (TariffEntity) session.getTariffs().get(trackerInfo.source.tariffId);
            String tariffName = tariffEntity == null ? " \u2014 " : tariffEntity.name;
            tariffText.setText(getText(R.string.tariff) + ": " + tariffName);
            boolean blocked = trackerInfo.source.blocked;
            CharSequence status;
            // Blocked wins over any state: a blocked tracker shows the blocked text even when a
            // state exists. Without a state, an unblocked tracker shows a dash; otherwise it shows
            // the text for its connection status.
            if (blocked) {
                status = getText(R.string.status_blocked);
            } else if (state == null) {
                status = " \u2014 ";
            } else {
                status = getText(state.connectionStatus.getStringId());
            }
            trackerStatusText.setText(status);
            TrackerIconHelper.updateStateIcon(trackerStateIcon, state, blocked);
        }
    }
}
