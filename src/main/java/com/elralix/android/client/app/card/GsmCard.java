/*
 * Fills the signal level, operator name, roaming marker and update time from the gsm part of a
 * SourceState. A null state leaves all views untouched. A state without gsm data sets dashes,
 * hides the roaming marker and clears the time.
 */
package com.elralix.android.client.app.card;

import a.aes;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.elralix.android.client.app.AppContext;
import com.elralix.android.client.app.entity.tracker.GsmData;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.view.TrackerStatePanelPresenter;
import com.elralix.xgps.client.app.R;

public class GsmCard extends TrackerCard {
    @InjectView(R.id.signalText)
    protected TextView signalText;
    @InjectView(R.id.operatorText)
    protected TextView operatorText;
    @InjectView(R.id.roamingText)
    protected View roamingText;
    @InjectView(R.id.updatedTimeText)
    protected TextView updatedTimeText;

    public GsmCard(Context context, int trackerId, AppContext session) {
        super(context, context.getString(R.string.gsm_card_label), R.layout.card_gsm, trackerId, session);
    }

    @Override
    public int getCardType() {
        return 2;
    }

    @Override
    protected void bindState(SourceState state) {
        if (state != null) {
            GsmData gsmData = state.gsm;
            if (gsmData != null && gsmData.signalLevel != null) {
                signalText.setText(getText(R.string.signal_level_desc, gsmData.signalLevel));
                TrackerStatePanelPresenter.setSignalIndicator(getContext(), signalText, gsmData.signalLevel);
            } else
                signalText.setText(getText(R.string.signal_level_desc, " \u2014 "));

            // Doubled quote marks in the network name are collapsed, so a name received as ""Op""
            // shows as "Op".
            if (gsmData != null && !aes.a(gsmData.networkName)) operatorText.setText(getText(R.string.gsm_operator, gsmData.networkName.replace("\"\"", "\"")));
            else operatorText.setText(getText(R.string.gsm_operator, " \u2014 "));

            // Boolean.TRUE.equals treats a null roaming flag as false without unboxing it, so the
            // marker shows only for an explicit true.
            if (gsmData != null && Boolean.TRUE.equals(gsmData.roaming)) roamingText.setVisibility(View.VISIBLE);
            else roamingText.setVisibility(View.GONE);

            // The time is cleared when missing, so a time from an earlier bind does not stay on
            // screen.
            if (gsmData != null && gsmData.updated != null) TrackerStatePanelPresenter.setUpdatedTime(session, updatedTimeText, gsmData.updated);
            else updatedTimeText.setText("");
        }
    }
}
