/*
 * A card for a freshly registered tracker that offers a retry action and, for unknown mobile
 * trackers, a hint naming the device id and app. The constructor resolves the tracker's model
 * once. onViewReady sets the button text and the hint. updateRetryButton decides the button's
 * visibility and runs again on each state change and on tracker-changed notifications for this
 * tracker. The click handler either opens an invite resend screen or shows a retry dialog, chosen
 * by the same unknown-tracker test.
 */
package com.elralix.android.client.app.card;

import common.DeviceIdFormatter;
import common.RegistrationStore;
import common.TextUtils;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.elralix.android.client.app.AppContext;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;
import com.elralix.android.client.app.entity.tracker.TrackerModelInfo;
import com.elralix.android.client.app.register.AbstractAppRegisterPresenter;
import com.elralix.android.client.app.register.InviteResendActivity;
import com.elralix.android.client.app.register.RegisterRetryDialog;
import com.elralix.android.client.app.register.TrackerUpdateListener;
import com.elralix.xgps.client.app.R;

import java.util.concurrent.TimeUnit;

public class JustRegisteredCard extends TrackerCard implements TrackerUpdateListener {

    protected final Activity activity;
    protected final TrackerModelInfo trackerModel;

    @InjectView(R.id.retryActivationButton)
    protected TextView retryActivationButton;
    @InjectView(R.id.justRegisteredHint)
    protected TextView justRegisteredHint;

    public JustRegisteredCard(final Activity activity, final int trackerId, final AppContext app) {
        super(activity, null, R.layout.card_just_registered, trackerId, app);
        this.activity = activity;

        setCardColor(R.color.pastel_orange);

        TrackerInfo tracker = app.getTracker(trackerId);
        // trackerModel stays fixed for the card's life, and the later null checks allow for the
        // lookup finding no model.
        trackerModel = app.getTrackerModels().get(tracker.source.model);
    }

    private void updateRetryButton() {
        // The field is null until the views are bound, so state updates that arrive earlier are
        // ignored.
        if (retryActivationButton == null) {
            return;
        }

        TrackerInfo tracker = appContext.getTracker(trackerId);
        // A missing phone counts only when the model says the device has one.
        boolean noPhone = TextUtils.isEmpty((CharSequence) tracker.source.phone) && trackerModel != null && trackerModel.hasPhone;
        // && binds before ||, so the button is hidden when the tracker is neither phone-less nor
        // unknown, or when a registration for this tracker was recorded within the last 15
        // minutes. For example, an unknown tracker registered 20 minutes ago shows the button.
        boolean hidden = !noPhone && !isUnknownTracker() ||
                RegistrationStore.isRecent(TimeUnit.MINUTES, 15, AbstractAppRegisterPresenter.trackerRegisterTag(trackerId));
        int visibility = hidden ? View.GONE : View.VISIBLE;
        retryActivationButton.setVisibility(visibility);
    }

    private boolean isUnknownTracker() {
        // Matches any model code with this prefix; the exact code then picks the app name in
        // onViewReady.
        return trackerModel != null && trackerModel.code.startsWith("mobile_unknown");
    }

    @Override
    public int getCardType() {
        return 7;
    }

    @Override
    protected void onViewReady(final View view) {
        super.onViewReady(view);

        final boolean isUnknown = isUnknownTracker();
        retryActivationButton.setText(getContext().getText(isUnknown ? R.string.just_registered_card_button_app :
                R.string.just_registered_card_button_hardware));
        if (isUnknown) {
            TrackerInfo trackerInfo = appContext.getTracker(trackerId);
            if (trackerInfo != null) {
                String deviceId = DeviceIdFormatter.format(trackerInfo.source.deviceId);
                // trackerModel is non-null here because isUnknown required it.
                String appType = "mobile_unknown".equals(trackerModel.code) ? getContext().getString(R.string.tracker_app_name_gdemoi)
                        : getContext().getString(R.string.tracker_app_name_generic);
                justRegisteredHint.setText(formatText(R.string.just_registered_card_hint_app, deviceId, appType));
            }
        }
    }

    @Override
    protected void onStateChanged(final SourceState state) {
        updateRetryButton();
    }

    @Override
    public void onTrackerChanged(final int trackerId) {
        // Notifications for other trackers are ignored.
        if (trackerId == this.trackerId) {
            updateRetryButton();
        }
    }

    @OnClick(R.id.retryActivationButton)
    public void retryActivationButton() {
        if (isUnknownTracker()) {
            Intent intent = new Intent(getContext(), InviteResendActivity.class);
            intent.putExtra("trackerId", trackerId);
            // The result comes back to the activity under this request code.
            activity.startActivityForResult(intent, 10293847);
        } else {
            FragmentTransaction t = activity.getFragmentManager().beginTransaction();
            RegisterRetryDialog dialog = new RegisterRetryDialog();
            Bundle args = new Bundle();
            args.putInt("trackerId", trackerId);
            dialog.setArguments(args);
            // Added without a container, so the dialog is shown on its own under this tag.
            t.add(dialog, "register_retry_dialog");
            t.commit();
        }
    }
}
