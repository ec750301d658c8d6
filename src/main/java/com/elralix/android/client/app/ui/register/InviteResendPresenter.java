package com.elralix.android.client.app.ui.register;

import util.RegistrationStore;

import android.app.Activity;

import butterknife.OnClick;

import com.elralix.android.client.app.BaseActivity;
import com.elralix.android.client.app.api.ApiCallback;
import com.elralix.android.client.app.api.ApiClient;
import com.elralix.android.client.app.api.tracker.TrackerRegisterRetryRequest;
import com.elralix.android.client.app.api.tracker.TrackerRegisterRetryResponse;
import com.elralix.xgps.client.app.R;

/**
 * Re-sends the registration invite for one existing tracker; trackerId is fixed at construction.
 */
public class InviteResendPresenter extends AbstractAppRegisterPresenter {

	public InviteResendPresenter(ApiClient api, BaseActivity activity, int trackerId) {
		super(api, activity);
		this.trackerId = trackerId;
	}

	private final int trackerId;

	@Override
	protected void prepareLoad() {
		api.subscribe(TrackerRegisterRetryResponse.class, new ResendCallback());
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.trackerRegisterAppButton)
	public void inviteResend() {
		ValidationResult v = validateInput();
		if (!v.invalid) {
			// pluginId is still null here if updatePluginState has not run or found no register
			// plugin.
			api.execute(new TrackerRegisterRetryRequest(trackerId, pluginId, v.phone, v.email), new ResendCallback());
			onRequestStarted();
		}
	}

	private class ResendCallback extends ApiCallback {

		protected ResendCallback() {
			super(InviteResendPresenter.this.activity);
		}

		/**
		 * Marks the tracker registered before finishing, and returns RESULT_OK to the calling
		 * activity.
		 */
		protected void onResendSuccess(TrackerRegisterRetryResponse response) {
			RegistrationStore.markRegistered(AbstractAppRegisterPresenter.trackerRegisterTag(InviteResendPresenter.this.trackerId));
			showToast(R.string.invite_resend_success);
			InviteResendPresenter.this.activity.setResult(Activity.RESULT_OK);
			InviteResendPresenter.this.activity.finish();
		}

		@Override
		public void onRequestAggregated() {
			InviteResendPresenter.this.onRequestStarted();
		}

		@Override
		protected void onRequestFinish() {
			InviteResendPresenter.this.onRequestFinished();
		}

		@Override
		protected void onSuccess(Object result) {
			onResendSuccess((TrackerRegisterRetryResponse) result);
		}
	}
}
