package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elralix.android.client.app.api.AppType;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;
import com.elralix.android.client.app.entity.tracker.TrackerModelInfo;
import com.elralix.android.client.app.ui.other.NewDetailsActivity;
import com.elralix.android.client.app.ui.register.InviteResendActivity;
import com.elralix.xgps.client.app.R;

import java.util.concurrent.TimeUnit;

public final class JustRegisteredCard extends Card implements TrackerActivationListener {
    private JustRegisteredCardBinding binding;
    private final NewDetailsActivity activity;
    private final TrackerModelInfo trackerModel;

    public JustRegisteredCard(NewDetailsActivity activity, int trackerId, TrackerStore appData) {
        super(activity, null, R.layout.card_just_registered, trackerId, appData);
        Intrinsics.checkNotNullParameter(activity, "ctx");
        Intrinsics.checkNotNullParameter(appData, "appData");
        this.activity = activity;
        setBackgroundColor(R.color.pastel_orange);
        TrackerInfo findTracker = appData.findTracker(trackerId);
        // The model map is read with the tracker source's model as the key. If the tracker or its
        // source is missing, the key is null.
        this.trackerModel = (TrackerModelInfo) appData.getModels().get(findTracker != null && findTracker.source != null ? findTracker.source.model : null);
    }

    private final JustRegisteredCardBinding getBinding() {
        JustRegisteredCardBinding justRegisteredCardBinding = this.binding;
        // Throws if called before bindViews has set the binding.
        Intrinsics.checkNotNull(justRegisteredCardBinding);
        return justRegisteredCardBinding;
    }

    private final boolean isAppTracker() {
        TrackerModelInfo trackerModelInfo = this.trackerModel;
        // The match is case-sensitive and checks for the marker anywhere in the model code. A
        // missing model means the tracker is not an app tracker.
        return trackerModelInfo != null && StringsKt.contains((CharSequence) trackerModelInfo.getCode(), (CharSequence) "mobile_unknown", false);
    }

    private final void updateCancelButton() {
        // Under the FSM app type with an employee set, the cancel button is always hidden,
        // whatever the privileges are.
        if (this.activity.getPreferenceStorage().sessionManager.getAppType() == AppType.FSM && this.activity.getEmployee() != null) {
            getBinding().cancelActivationButton.setVisibility(View.GONE);
            return;
        }
        // In any other case, cancel shows when there is no master user or when the privileges
        // allow tracker registration.
        if (getAppData().getMasterUser() == null || getAppData().getPrivileges().isAllowTrackerRegister()) {
            getBinding().cancelActivationButton.setVisibility(View.VISIBLE);
        } else {
            getBinding().cancelActivationButton.setVisibility(View.GONE);
        }
    }

    // Retry is offered when the tracker can be reached and was not registered in the last 15 minutes
    private final void updateRetryButton() {
        TrackerInfo findTracker = getAppData().findTracker(getTrackerId());
        if (findTracker == null) {
            return;
        }
        TrackerModelInfo trackerModelInfo;
        // Three conditions must all hold. The first is reachability: a non-empty source phone on a
        // model that has a phone, or an app tracker. The second is the 15-minute window for this
        // tracker's tag. The third is the same master-user rule used for cancel. The source is
        // read without a null check here.
        if (((StringHelper.isNotEmpty(findTracker.source.phone) && (trackerModelInfo = this.trackerModel) != null && trackerModelInfo.getHasPhone()) || isAppTracker())
                && !Analytics.isWithin(TimeUnit.MINUTES, 15L, TrackerRegisterBase.tagFor(getTrackerId()))
                && (getAppData().getMasterUser() == null || getAppData().getPrivileges().isAllowTrackerRegister())) {
            getBinding().retryActivationButton.setVisibility(View.VISIBLE);
            return;
        }
        getBinding().retryActivationButton.setVisibility(View.GONE);
    }

    // Both dialogs read the tracker from their arguments
    private androidx.fragment.app.DialogFragment withTracker(androidx.fragment.app.DialogFragment dialog) {
        android.os.Bundle args = new android.os.Bundle();
        // Stores the id under the "trackerId" argument key.
        args.putInt("trackerId", getTrackerId());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getViewType() {
        // A fixed view type of 7 sets this card apart from other card types in the list.
        return 7;
    }

    @Override
    protected void bindViews(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.binding = JustRegisteredCardBinding.bind(view);
    }

    @Override
    protected void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view);
        // The hint is rewritten only for app trackers. If the tracker or its model cannot be
        // found, the method returns early, and the button labels and click handlers are not set.
        if (isAppTracker()) {
            TrackerInfo findTracker = getAppData().findTracker(getTrackerId());
            if (findTracker == null) {
                return;
            }
            TrackerModelInfo trackerModelInfo = this.trackerModel;
            if (trackerModelInfo == null) {
                return;
            }
            DisplayFormatter displayFormatter = DisplayFormatter.INSTANCE;
            String deviceId = findTracker.source.deviceId;
            Intrinsics.checkNotNullExpressionValue(deviceId, "tracker.source.deviceId");
            String formatDeviceId = displayFormatter.formatDeviceId(deviceId);
            // Exact equality here, as opposed to the substring check in isAppTracker, decides
            // which app-name string goes into the hint. For example, the code "mobile_unknown"
            // picks the first string, and any longer code that contains it picks the generic one.
            boolean areEqual = Intrinsics.areEqual("mobile_unknown", trackerModelInfo.getCode());
            getBinding().hintText.setText(formatString(R.string.just_registered_card_hint_app, formatDeviceId, this.activity.getString(areEqual ? R.string.tracker_app_name_gdemoi : R.string.tracker_app_name_generic)));
        }
        // The button label uses the same split as the click handler: the app label for app
        // trackers, the hardware label for the rest.
        int i = R.string.just_registered_card_button_hardware;
        if (isAppTracker()) {
            i = R.string.just_registered_card_button_app;
        }
        getBinding().retryActivationButton.setText(this.activity.getText(i));
        TextView textView = getBinding().retryActivationButton;
        Intrinsics.checkNotNullExpressionValue(textView, "b.retryActivationButton");
        final class RetryClick extends Lambda implements Function1 {
            RetryClick() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                onClick((View) obj);
                return Unit.INSTANCE;
            }

            public final void onClick(View view) {
                Intrinsics.checkNotNullParameter(view, "");
                // App trackers go to the invite-resend screen with request code 3333. All other
                // trackers get the retry dialog.
                if (JustRegisteredCard.this.isAppTracker()) {
                    Intent intent = new Intent(JustRegisteredCard.this.activity, InviteResendActivity.class);
                    intent.putExtra("trackerId", JustRegisteredCard.this.getTrackerId());
                    JustRegisteredCard.this.activity.startActivityForResult(intent, 3333);
                    return;
                }
                JustRegisteredCard.this.showDialog(JustRegisteredCard.this.activity, withTracker(new TrackerRetryDialog()), "register_retry_dialog");
            }
        }
        ClickUtils.click(textView, new RetryClick());
        TextView textView2 = getBinding().cancelActivationButton;
        Intrinsics.checkNotNullExpressionValue(textView2, "b.cancelActivationButton");
        final class CancelClick extends Lambda implements Function1 {
            CancelClick() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                onClick((View) obj);
                return Unit.INSTANCE;
            }

            public final void onClick(View view) {
                Intrinsics.checkNotNullParameter(view, "");
                JustRegisteredCard.this.showDialog(JustRegisteredCard.this.activity, withTracker(new RegisterCancelDialog()), "register_cancel_dialog");
            }
        }
        ClickUtils.click(textView2, new CancelClick());
    }

    @Override
    public void onTrackerUpdated(int trackerId) {
        // Updates for other trackers are ignored.
        if (trackerId != getTrackerId()) {
            return;
        }
        updateRetryButton();
    }

    @Override
    protected void updateState(SourceState state) {
        // A null state does nothing, so the buttons keep their current visibility.
        if (state == null) {
            return;
        }
        updateRetryButton();
        updateCancelButton();
    }
}
