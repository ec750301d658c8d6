/*
 * Resends a registration invite for one tracker and closes the screen on success. beforeLoad
 * subscribes a ResendCallback to retry responses. A click on the register button validates the
 * input, sends a retry request with trackerId, plugin id, phone and email, and shows loading. The
 * callback shows and clears loading around the request, then logs, toasts and finishes the
 * activity.
 */
package com.elralix.android.client.app.ui.register;

import android.app.Activity;

import butterknife.OnClick;

import app.core.Analytics;
import app.core.ApiCallback;
import app.core.ApiClient;
import app.core.BaseActivity;
import app.core.TrackerRegisterBase;
import app.core.ValidationResult;
import com.elralix.android.client.app.api.tracker.tracker_register.TrackerRegisterRetryRequest;
import com.elralix.android.client.app.api.tracker.tracker_register.TrackerRegisterRetryResponse;
import com.elralix.xgps.client.app.R;

/**
 * Re-sends the registration invite for one existing tracker; trackerId is fixed at construction.
 */
public class InviteResendPresenter extends TrackerRegisterBase {

	public InviteResendPresenter(ApiClient api, BaseActivity activity, int trackerId) {
		super(api, activity);
		this.trackerId = trackerId;
	}

	private final int trackerId;

	@Override
	protected void beforeLoad() {
		// Adds a ResendCallback for every TrackerRegisterRetryResponse, alongside the callback
		// that inviteResend passes with each request.
		getApi().subscribe(TrackerRegisterRetryResponse.class, new ResendCallback());
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.trackerRegisterAppButton)
	public void inviteResend() {
		ValidationResult v = validateInput();
		// If validation reports an error, no request is sent and loading is not shown.
		if (!v.hasError) {
			// pluginId is still null here if onPluginsLoaded has not run or found no register
			// plugin.
			getApi().execute(new TrackerRegisterRetryRequest(trackerId, getPluginId(), v.phone, v.email), new ResendCallback());
			// Loading is shown after execute is called; the callback's onRequestFinish clears it.
			showLoading();
		}
	}

	private class ResendCallback extends ApiCallback {

		protected ResendCallback() {
			super(InviteResendPresenter.this.getCtx());
		}

		/**
		 * Marks the tracker registered before finishing, and returns RESULT_OK to the calling
		 * activity.
		 */
		protected void onResendSuccess(TrackerRegisterRetryResponse response) {
			Analytics.logEvent(TrackerRegisterBase.tagFor(InviteResendPresenter.this.trackerId));
			showToast(R.string.invite_resend_success);
			InviteResendPresenter.this.getCtx().setResult(Activity.RESULT_OK);
			InviteResendPresenter.this.getCtx().finish();
		}

		@Override
		public void onRequestAggregated() {
			InviteResendPresenter.this.showLoading();
		}

		@Override
		protected void onRequestFinish() {
			InviteResendPresenter.this.finishLoading();
		}

		@Override
		protected void onSuccess(Object result) {
			// The cast throws ClassCastException if a result of any other type reaches this
			// callback.
			onResendSuccess((TrackerRegisterRetryResponse) result);
		}
	}
}
