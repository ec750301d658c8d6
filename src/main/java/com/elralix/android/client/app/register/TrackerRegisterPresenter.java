/*
 * Drives a two-tab tracker registration screen. One tab registers a mobile app by name, phone and
 * email; the other registers hardware by name and a 15-character hex IMEI, typed or scanned as a
 * barcode. After plugins are matched, updatePluginState fills the description for branded or
 * generic mode and builds the tabs, picking the native or web hardware tab by whether a
 * fast-registration plugin exists. Each register action validates its fields, sends a request
 * through the API client and counts it for the spinner. The inner callbacks balance that count
 * and, on success, record the tracker id and open the success screen.
 */
package com.elralix.android.client.app.register;

import util.ApiUrlStore;
import util.BarcodeScanBuilder;
import util.ContactExtractor;
import util.DeviceIdFormatter;
import util.RegistrationStore;
import util.StringChecks;
import util.TextHelper;
import util.ViewUtils;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.elralix.android.client.app.BaseActivity;
import com.elralix.android.client.app.api.ApiCallback2;
import com.elralix.android.client.app.api.ApiClient;
import com.elralix.android.client.app.api.ApiError;
import com.elralix.android.client.app.api.tracker.TrackerRegisterAppRequest;
import com.elralix.android.client.app.api.tracker.TrackerRegisterQuickRequest;
import com.elralix.android.client.app.api.tracker.TrackerRegisterQuickResponse;
import com.elralix.android.client.app.api.tracker.TrackerRegisterResponse;
import com.elralix.android.client.app.entity.PluginData;
import com.elralix.xgps.client.app.R;

import java.util.Collections;
import java.util.List;

public class TrackerRegisterPresenter extends AbstractAppRegisterPresenter {

	// Keeps only hex digits, lower-cased
	protected static String normalizeImei(String s) {
		// For example, "35-1234 5678 90AB" becomes "351234567890ab".
		return s.replaceAll("[^0-9a-fA-F]+", "").toLowerCase();
	}

	/**
	 * Only CODE_128 barcodes are offered to the scanner.
	 */
	private static final List<String> barcodeFormats = Collections.singletonList("CODE_128");

	@SuppressWarnings("unchecked")
	@Override
	public void setupTextWatchers() {
		super.setupTextWatchers();
		// A TabHost found by id needs setup before tabs are added, so this must run before
		// setupTabs.
		tabHost.setup();
		watchField(trackerRegisterAppName);
		watchField(trackerRegisterHardwareName);
		watchField(trackerRegisterHardwareImei);
		trackerRegisterAppEmail.setOnEditorActionListener(new EmailEditorActionListener(this));
		trackerRegisterHardwareImei.setOnEditorActionListener(new ImeiEditorActionListener(this));
		String baseUrl = new ApiUrlStore(activity).getBaseUrl();
		// The web registration button stays enabled only when the stored API base URL matches this
		// one exactly; any other server disables and dims it.
		if (!"http://saas.tracking.example/api-v2".equals(baseUrl)) {
			trackerRegisterWebButton.setEnabled(false);
			trackerRegisterWebButton.setAlpha(0.6f);
		}
	}

	@Override
	protected void fillContactFields(String contactId) {
		super.fillContactFields(contactId);
		// Also fills the app name from the contact, but only when the extracted name is not blank.
		String name = ContactExtractor.extractName(contactId, activity);
		if (!StringChecks.isBlank(name)) {
			trackerRegisterAppName.setText(name);
		}
	}

	/**
	 * Tab heights are given in dp: 96 on tablets, 72 in landscape, 78 otherwise. The height is
	 * converted to pixels and applied to both indicators. Index 0 is app registration and index 1
	 * is hardware registration.
	 */
	protected void setupTabs(boolean nativePluginInstalled) {
		float height;
		if (ViewUtils.isTablet(activity)) {
			height = 96.0f;
		} else if (ViewUtils.isLandscape(activity)) {
			height = 72.0f;
		} else {
			height = 78.0f;
		}
		int heightPx = (int) ViewUtils.dpToPx(height, activity);

		TabHost.TabSpec tabAppRegister = tabHost.newTabSpec("appRegisterTab");
		tabAppRegister.setIndicator(null, activity.getResources().getDrawable(R.drawable.ic_register_app));
		tabAppRegister.setContent(R.id.appRegisterTab);
		tabHost.addTab(tabAppRegister);

		TabHost.TabSpec tabHardwareRegister = tabHost.newTabSpec("hardwareRegisterTab");
		tabHardwareRegister.setIndicator(null, activity.getResources().getDrawable(R.drawable.ic_register_hardware));
		// Without the fast-registration plugin, the hardware tab shows the web registration
		// content instead of the native form.
		tabHardwareRegister.setContent(nativePluginInstalled ? R.id.hardwareRegisterTab : R.id.hardwareWebRegisterTab);
		tabHost.addTab(tabHardwareRegister);

		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = heightPx;
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = heightPx;
		// Restores the index remembered through selectTab or getSelectedTab.
		tabHost.setCurrentTab(selectedTab);
		tabContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Last known tab index, kept so it can be restored once the tabs are built.
	 */
	private int selectedTab = 0;

	public void selectTab(int tab) {
		this.selectedTab = tab;
		tabHost.setCurrentTab(tab);
	}

	@InjectView(R.id.tabContainer)
	protected View tabContainer;

	@InjectView(R.id.registerTabs)
	protected TabHost tabHost;

	public void setImeiText(String s) {
		// The null check lets this run while views are not injected or after reset; the text is
		// normalized the same way as a typed IMEI.
		if (trackerRegisterHardwareImei != null)
			trackerRegisterHardwareImei.setText(normalizeImei(s));
	}

	@InjectView(R.id.trackerRegisterAppDescription)
	TextView appDescription;

	@InjectView(R.id.trackerRegisterAppName)
	EditText trackerRegisterAppName;

	@InjectView(R.id.trackerRegisterHardwareName)
	EditText trackerRegisterHardwareName;

	@InjectView(R.id.trackerRegisterHardwareImei)
	EditText trackerRegisterHardwareImei;

	@InjectView(R.id.trackerRegisterWebButton)
	View trackerRegisterWebButton;

	@Override
	protected void prepareLoad() {
		// Subscribes a RegisterCallback for register responses on every loadPlugins call.
		api.subscribe(TrackerRegisterResponse.class, new RegisterCallback());
	}

	@Override
	public void updatePluginState() {
		super.updatePluginState();
		// super sets brandedApp first, which then chooses the app name and URL placed into the
		// description.
		ViewUtils.setHtmlText(appDescription, DeviceIdFormatter.format(activity, R.string.tracker_register_application_description,
				activity.getString(brandedApp ? R.string.tracker_app_name_gdemoi : R.string.tracker_app_name_generic),
				activity.getString(brandedApp ? R.string.tracker_app_url_gdemoi : R.string.tracker_app_url_generic)
		), true);
		PluginData tabPlugin = findPlugin("tracker_register_feature", "Registration.appPlugins.FastRegistraionDecorator");
		// A fast-registration plugin switches the hardware tab to the native form.
		setupTabs(tabPlugin != null);
	}

	public int getSelectedTab() {
		// getCurrentTab can be negative when no tab exists; in that case the stored index is
		// returned instead.
		int tab = tabHost.getCurrentTab();
		if (tab >= 0) {
			selectedTab = tab;
		}
		return selectedTab;
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.photoButton)
	public void photoImei() {
		// Starts the barcode scanner with this screen's scan activity, CODE_128 only, autofocus
		// off and an IMEI prompt.
		BarcodeScanBuilder builder = new BarcodeScanBuilder(activity);
		builder.setFormats(barcodeFormats);
		builder.setScanActivity(BarcodeScanActivity.class);
		builder.setAutoFocus(false);
		builder.setPrompt(activity.getString(R.string.tracker_register_hardware_field_imei_scan));
		builder.start();
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.trackerRegisterAppButton)
	public void registerApp() {
		boolean invalid = false;
		String name = TextHelper.cleanText(trackerRegisterAppName.getText().toString());
		// After cleaning, the name must be 1–60 characters with no angle brackets.
		if (!name.matches("[^<>]{1,60}")) {
			invalid = true;
			trackerRegisterAppName.setError(activity.getString(R.string.tracker_register_application_field_name_error));
		}
		// Runs even when the name failed, so every field error shows at once.
		ValidationResult valid = validateInput();
		invalid |= valid.invalid;
		if (!invalid) {
			// An empty phone or email is sent as null, and the app type string depends on branded
			// mode.
			api.execute(new TrackerRegisterAppRequest(
					pluginId,
					brandedApp ? "mobile_unknown" : "mobile_unknown_xgps",
					name,
					TextHelper.emptyToNull(valid.phone),
					TextHelper.emptyToNull(valid.email)), new RegisterCallback());
			// Counted for the spinner; RegisterCallback's finish hook balances it.
			onRequestStarted();
		}
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.trackerRegisterHardwareButton)
	public void registerHardware() {
		boolean invalid = false;
		String name = TextHelper.cleanText(trackerRegisterHardwareName.getText().toString());
		if (!name.matches("[^<>]{1,60}")) {
			invalid = true;
			trackerRegisterHardwareName.setError(activity.getString(R.string.tracker_register_application_field_name_error));
		}
		// After normalizing, the IMEI must be exactly 15 hex characters; for example, "35 123456
		// 789012 3" gives 15 digits and passes.
		String imei = normalizeImei(trackerRegisterHardwareImei.getText().toString());
		if (!imei.matches("[0-9a-f]{15}")) {
			invalid = true;
			trackerRegisterHardwareImei.setError(activity.getString(R.string.tracker_register_hardware_field_imei_error));
		}
		if (!invalid) {
			// QuickRegisterCallback's finish hook balances the count added on the next line.
			api.execute(new TrackerRegisterQuickRequest(name, imei), new QuickRegisterCallback());
			onRequestStarted();
		}
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.trackerRegisterWebButton)
	public void registerWeb() {
		Intent intent = new Intent(activity, TrackerRegisterWebActivity.class);
		activity.startActivity(intent);
		// Finishing this activity hands the flow over to the web registration screen.
		activity.finish();
	}

	public TrackerRegisterPresenter(ApiClient api, BaseActivity activity) {
		super(api, activity);
	}

	/**
	 * Handles hardware quick-register responses. Error code 201 shows a bundle-not-found toast and
	 * is reported as handled; any other error returns false. Aggregated requests and finishes feed
	 * the presenter's pending counter.
	 */
	private class QuickRegisterCallback extends ApiCallback2 {

		public QuickRegisterCallback() {
			super(TrackerRegisterPresenter.this.activity);
		}

		protected void onQuickRegisterSuccess(TrackerRegisterQuickResponse response) {
			// Marks the new tracker id as registered, for example id 7 under "tracker_register_7",
			// then opens the success screen in hardware mode.
			RegistrationStore.markRegistered(AbstractAppRegisterPresenter.trackerRegisterTag(response.value.id));
			TrackerRegisterSuccessActivity.start(ctx, "hardware");
		}

		@Override
		protected boolean handleError(ApiError error) {
			boolean handled = false;
			if (201 == error.code) {
				showToast(R.string.error_bundle_not_found);
				handled = true;
			}
			return handled;
		}

		@Override
		public void onRequestAggregated() {
			TrackerRegisterPresenter.this.onRequestStarted();
		}

		@Override
		protected void onRequestFinish() {
			TrackerRegisterPresenter.this.onRequestFinished();
		}

		@Override
		protected void onSuccess(Object result) {
			onQuickRegisterSuccess((TrackerRegisterQuickResponse) result);
		}
	}

	/**
	 * Handles app-register responses; it shares the counter hooks with QuickRegisterCallback but
	 * adds no error handling of its own.
	 */
	private class RegisterCallback extends ApiCallback2 {

		public RegisterCallback() {
			super(TrackerRegisterPresenter.this.activity);
		}

		protected void onRegisterSuccess(TrackerRegisterResponse response) {
			RegistrationStore.markRegistered(AbstractAppRegisterPresenter.trackerRegisterTag(response.value.id));
			// The success screen mode follows branded mode: "gdemoi" when branded, "generic"
			// otherwise.
			TrackerRegisterSuccessActivity.start(ctx, TrackerRegisterPresenter.this.brandedApp ? "gdemoi" : "generic");
		}

		@Override
		public void onRequestAggregated() {
			TrackerRegisterPresenter.this.onRequestStarted();
		}

		@Override
		protected void onRequestFinish() {
			TrackerRegisterPresenter.this.onRequestFinished();
		}

		@Override
		protected void onSuccess(Object result) {
			onRegisterSuccess((TrackerRegisterResponse) result);
		}
	}


}
