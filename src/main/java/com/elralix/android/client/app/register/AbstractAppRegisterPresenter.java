/*
 * Shared logic for a registration screen that takes a phone number and an email. It loads the
 * plugin list through the API client, picks the matching registration plugin to set the branded
 * mode and plugin id, fills fields from a picked contact, and validates input before subclasses
 * send requests. A pending-request counter drives a spinner: onRequestStarted increments it and
 * shows the spinner, and onRequestFinished decrements it and hides the spinner at zero or below.
 * The view fields must be injected before setupTextWatchers, updatePluginState or validateInput
 * run, because those methods read the views directly.
 */
package com.elralix.android.client.app.register;

import util.CollectionHelper;
import util.ContactExtractor;
import util.TextHelper;

import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.elralix.android.client.app.ClientApplication;
import com.elralix.android.client.app.BaseActivity;
import com.elralix.android.client.app.api.ApiClient;
import com.elralix.android.client.app.api.plugin.PluginListRequest;
import com.elralix.android.client.app.entity.PluginData;
import com.elralix.xgps.client.app.R;

import java.util.List;

public abstract class AbstractAppRegisterPresenter {
	protected final ApiClient api;
	protected final BaseActivity activity;

	public AbstractAppRegisterPresenter(ApiClient api, BaseActivity activity) {
		this.api = api;
		this.activity = activity;
	}

	/**
	 * Builds the key under which a registered tracker id is stored; for example, id 42 gives
	 * "tracker_register_42".
	 */
	public static String trackerRegisterTag(int trackerId) {
		return "tracker_register_" + trackerId;
	}

	@InjectView(R.id.pluginsLoadingSpinner)
	protected View progressBar;

	@InjectView(R.id.trackerRegisterAppButton)
	Button trackerRegisterAppButton;

	@InjectView(R.id.trackerRegisterAppPhone)
	EditText trackerRegisterAppPhone;

	@InjectView(R.id.trackerRegisterAppEmail)
	EditText trackerRegisterAppEmail;

	// Number of requests in flight; the spinner is hidden when it drops to zero
	private int pendingRequests = 0;

	/**
	 * loadPlugins sends the list request only while this is null.
	 */
	protected List<PluginData> plugins;

	/**
	 * Returns the first plugin accepted by PluginNameFilter for the module name or its alternates,
	 * or null when none matches.
	 */
	protected final PluginData findPlugin(final String moduleName, String... alternateNames) {
		List<PluginData> result = CollectionHelper.filter(plugins, new PluginNameFilter(this, moduleName, alternateNames));
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Id of the matched registration plugin; it stays null at first and is left unchanged when
	 * updatePluginState finds no plugin.
	 */
	protected Integer pluginId;
	/**
	 * Null until updatePluginState runs; the subclass unboxes it in conditions, so
	 * updatePluginState must run before registering.
	 */
	protected Boolean brandedApp;

	public void setupTextWatchers() {
		watchField(trackerRegisterAppPhone);
		watchField(trackerRegisterAppEmail);
	}

	public final void handleIntent(Intent intent) {
		// The picked contact's id is the last path segment of the result URI; the intent must
		// carry data, because getData is dereferenced directly.
		String contactId = intent.getData().getLastPathSegment();
		if (contactId != null) {
			fillContactFields(contactId);
		}
	}

	protected final void watchField(EditText view) {
		view.addTextChangedListener(new FieldTextWatcher(this, view));
	}

	/**
	 * Copies only the first email and the first phone of the contact; a field keeps its current
	 * text when the contact has none of that kind.
	 */
	protected void fillContactFields(String contactId) {
		List<String> extractedEmails = ContactExtractor.extractEmails(contactId, activity);
		List<String> extractedPhones = ContactExtractor.extractPhones(contactId, activity);
		if (!extractedEmails.isEmpty()) {
			trackerRegisterAppEmail.setText(extractedEmails.get(0));
		}
		if (!extractedPhones.isEmpty()) {
			trackerRegisterAppPhone.setText(extractedPhones.get(0));
		}
	}

	public final void loadPlugins() {
		// prepareLoad runs on every call, even when plugins are already loaded.
		prepareLoad();
		if (plugins == null) {
			api.execute(new PluginListRequest(), new PluginListCallback(this, activity));
			// Counts the list request, so the spinner stays visible until a matching
			// onRequestFinished.
			onRequestStarted();
		}
	}

	protected void prepareLoad() {
	}

	public void updatePluginState() {
		PluginData plugin = findPlugin("tracker_register",
				"com.elralix.plugin.tracker.register.mobile.gdemoi",
				"com.elralix.plugin.tracker.register.mobile.generic");

		// Branded mode is true only when the matched module is the gdemoi one, compared
		// case-insensitively. With no plugin, the register button is disabled and dimmed, and the
		// mode falls back to the application-wide setting.
		brandedApp = false;
		if (plugin != null) {
			if ("com.elralix.plugin.tracker.register.mobile.gdemoi".equalsIgnoreCase(plugin.module)) {
				brandedApp = true;
			}
			pluginId = plugin.id;
		} else {
			trackerRegisterAppButton.setEnabled(false);
			trackerRegisterAppButton.setAlpha(0.5f);
			brandedApp = ClientApplication.isBrandedApp();
		}

		// Closes out the request counted by loadPlugins.
		onRequestFinished();
	}

	protected final void hideProgress() {
		// Resetting to zero keeps the counter from staying negative. For example, two finishes
		// after one start give -1, and this sets it back to 0.
		pendingRequests = 0;
		progressBar.setVisibility(View.GONE);
	}

	protected final void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	protected final void onRequestFinished() {
		pendingRequests--;
		if (pendingRequests <= 0) {
			hideProgress();
		}
	}

	protected final void onRequestStarted() {
		pendingRequests++;
		showProgress();
	}

	protected final ValidationResult validateInput() {
		boolean invalid = false;
		// Strips every non-digit first, so "+1 (555) 123-4567" becomes "15551234567", which has 11
		// digits and passes the 10–15 digit check. An empty result means no phone was entered.
		String cleanPhone = trackerRegisterAppPhone.getText().toString().replaceAll("[^0-9]+", "");
		if (!cleanPhone.isEmpty() && !cleanPhone.matches("[0-9]{10,15}")) {
			trackerRegisterAppPhone.setError(activity.getString(R.string.tracker_register_application_field_phone_error));
			invalid = true;
		}
		// An empty email skips the pattern check and counts as no email.
		String email = TextHelper.cleanText(trackerRegisterAppEmail.getText().toString());
		if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			trackerRegisterAppEmail.setError(activity.getString(R.string.tracker_register_application_field_email_error));
			invalid = true;
		}
		// At least one of phone or email is required
		if (!invalid && cleanPhone.isEmpty() && email.isEmpty()) {
			// Shown only when both format checks passed, so a field error and this toast never
			// appear together.
			Toast.makeText(activity, R.string.tracker_register_application_no_phone_or_email_error, Toast.LENGTH_LONG).show();
			invalid = true;
		}
		// Returns the cleaned values even when the input is invalid; callers check the flag before
		// using them.
		return new ValidationResult(email, cleanPhone, invalid);
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.pickContactButton)
	public void pickContact() {
		// Opens the system contact picker; the chosen contact comes back to the activity's result
		// handler with the request code below.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// 1487 is the request code for the contact picker result
		activity.startActivityForResult(intent, 1487);
	}
}
