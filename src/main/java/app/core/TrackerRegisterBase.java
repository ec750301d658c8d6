/*
 * Drives a tracker registration screen: it loads the server's plugin list, picks the registration
 * plugin and validates the contact fields. loadPlugins sends a plugin list request and counts it
 * with showLoading. The response stores the list and calls onPluginsLoaded, which picks the plugin
 * and balances the count with finishLoading. setupViews wires the phone and e-mail fields and the
 * contact picker button. The picker asks for the contacts permission and then starts a contact
 * pick. onContactPicked fills the fields from the chosen contact. validateInput normalises and
 * checks both fields before subclasses submit.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.elralix.android.client.app.ClientApplication;
import com.elralix.android.client.app.api.plugin.PluginListRequest;
import com.elralix.android.client.app.api.plugin.PluginListResponse;
import com.elralix.android.client.app.entity.PluginData;
import com.elralix.xgps.client.app.R;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class TrackerRegisterBase {
    /**
     * Holds the tag builder used by the static tagFor.
     */
    public static final Companion companion = new Companion(null);
    private final ApiClient api;

    /**
     * Id of the chosen registration plugin. It is set only when onPluginsLoaded finds a plugin.
     */
    private Integer pluginId;
    /**
     * Set by onPluginsLoaded, from the found plugin's module or, when none is found, from the
     * application setting.
     */
    private Boolean gdemoiEnabled;
    private final BaseActivity ctx;
    /**
     * Stays null until the plugin list response arrives. Once it is non-null, loadPlugins skips
     * the request.
     */
    private List plugins;

    /**
     * Counts outstanding requests so that the progress layout hides only after the last one
     * finishes.
     */
    private int pendingRequests;

    public TrackerRegisterBase(ApiClient api, BaseActivity ctx) {
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.api = api;
        this.ctx = ctx;
    }

    /**
     * Produces tags such as "tracker_register_3" for index 3.
     */
    public static final String tagFor(int index) {
        return companion.buildTag(index);
    }

    /**
     * Called before the plugin list is loaded.
     */
    protected abstract void beforeLoad();

    protected final void addClearErrorWatcher(final EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "editText");
        editText.addTextChangedListener(new ClearErrorWatcher(editText));
    }

    public final void onContactPicked(Intent data) {
        Intrinsics.checkNotNullParameter(data, "data");

        Uri data1 = data.getData();
        if (data1 != null) {
            // The last path segment of the picked contact's URI is used as the contact id for the
            // lookups.
            String id = data1.getLastPathSegment();
            if (id != null) {
                fillContactFields(id);
            }
        }
    }

    protected void fillContactFields(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        List emails = ContactLookup.getEmails(id, ctx);
        List phones = ContactLookup.getPhones(id, ctx);
        Intrinsics.checkNotNullExpressionValue(emails, "emails");

        AppCompatEditText appCompatEditText;
        // Only the first e-mail and the first phone found are used. A field is left untouched when
        // the contact has none.
        if (!emails.isEmpty()) {
            appCompatEditText = (AppCompatEditText) ctx.findCachedView(ViewIds.trackerRegisterAppEmail);
            appCompatEditText.setText((CharSequence) emails.get(0));
        }
        Intrinsics.checkNotNullExpressionValue(phones, "phones");

        if (!phones.isEmpty()) {
            appCompatEditText = (AppCompatEditText) ctx.findCachedView(ViewIds.trackerRegisterAppPhone);
            appCompatEditText.setText((CharSequence) phones.get(0));
        }

    }

    /**
     * Returns the first plugin, in list order, whose type equals the given type ignoring case and
     * whose module or uiModule equals any of the given modules ignoring case. It returns null when
     * the list is not loaded yet or nothing matches.
     */
    protected final PluginData findPlugin(String type, String... modules) {
        PluginData it = null;
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(modules, "modules");
        List localList = this.plugins;
        if (localList != null) {
            Iterator i = localList.iterator();
            while (i.hasNext()) {
                it = (PluginData) i.next();

                boolean equals = StringsKt.equals(type, it.type, true);
                if (equals) {
                    for (String module : modules) {
                        if (StringsKt.equals(module, it.module, true)) {
                            return it;
                        }
                        if (StringsKt.equals(module, it.uiModule, true)) {
                            return it;
                        }
                    }
                }
            }
            // Resets the loop variable so that the last non-matching plugin is not returned.
            it = null;
        }
        return it;
    }

    protected final ApiClient getApi() {
        return this.api;
    }

    protected final BaseActivity getCtx() {
        return this.ctx;
    }
    protected final List getPlugins() {
        return this.plugins;
    }

    protected final Integer getPluginId() {
        return this.pluginId;
    }

    protected final void hideProgress() {
        // Zeroing the counter keeps extra finishLoading calls from driving it further negative.
        this.pendingRequests = 0;
        this.ctx.findCachedView(ViewIds.progressLayout).setVisibility(View.GONE);
    }

    /**
     * Configure the validation behaviour on text changing on the heterogenous fields.
     */
    public void setupViews() {
        // Attaches error-clearing watchers so that an error set by validateInput disappears on the
        // next edit.
        AppCompatEditText appCompatEditText = (AppCompatEditText) this.ctx.findCachedView(ViewIds.trackerRegisterAppPhone);
        Intrinsics.checkNotNullExpressionValue(appCompatEditText, "ctx.trackerRegisterAppPhone");
        addClearErrorWatcher(appCompatEditText);
        AppCompatEditText appCompatEditText2 = (AppCompatEditText) this.ctx.findCachedView(ViewIds.trackerRegisterAppEmail);
        Intrinsics.checkNotNullExpressionValue(appCompatEditText2, "ctx.trackerRegisterAppEmail");
        addClearErrorWatcher(appCompatEditText2);

        ImageButton pickContactButton = (ImageButton) this.ctx.findCachedView(ViewIds.pickContactButton);
        Intrinsics.checkNotNullExpressionValue(pickContactButton, "ctx.pickContactButton");

        // Adapts the click handler to the Function1 form that ClickUtils.click expects. invoke
        // forwards the View and returns Unit.
        final class PickContactClickListener extends Lambda implements Function1 {
            PickContactClickListener() {
                super(1);
            }

            public final void onClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                TrackerRegisterBase.this.pickContact();
            }

            @Override
            public Object invoke(Object p1) {
                this.onClick((View) p1);
                return Unit.INSTANCE;
            }
        }

        ClickUtils.click(pickContactButton, new PickContactClickListener());
    }

    protected final Boolean getGdemoiEnabled() {
        return this.gdemoiEnabled;
    }

    public final void loadPlugins() {
        // beforeLoad runs on every call, even when the cached list makes the request unnecessary.
        // In that case onPluginsLoaded is not called again.
        this.beforeLoad();
        if (this.plugins != null) {
            return;
        }
        ApiClient api = this.api;
        PluginListRequest pluginListRequest = new PluginListRequest();
        BaseActivity baseActivity2 = this.ctx;
        api.send(pluginListRequest, new NetworkErrorActivity(baseActivity2) {
            protected void handleResponse(PluginListResponse res) {
                Intrinsics.checkNotNullParameter(res, "res");
                plugins = res.list;
                // A null list from the server becomes an empty list, so plugins counts as loaded
                // and findPlugin finds nothing.
                if (plugins == null) {
                    plugins = CollectionsKt.emptyList();
                }

                onPluginsLoaded();
            }

            @Override
            public void onSuccess(Object response) {
                handleResponse((PluginListResponse) response);
            }
        });
        // Counts this request. The matching finishLoading happens in onPluginsLoaded once the
        // response is handled.
        this.showLoading();
    }

    /**
     * Looks up the tracker registration plugin and disables registration when none is available.
     */
    public void onPluginsLoaded() {
        // Either module name qualifies. The first plugin in list order that matches either one
        // wins, not necessarily the gdemoi one.
        PluginData plugin = this.findPlugin("tracker_register", "com.elralix.plugin.tracker.register.mobile.gdemoi", "com.elralix.plugin.tracker.register.mobile.generic");

        // Defaults to false, and becomes true only when the found plugin's module (not its
        // uiModule) is the gdemoi module.
        this.gdemoiEnabled = false;

        if (plugin != null) {
            if (StringsKt.equals("com.elralix.plugin.tracker.register.mobile.gdemoi", plugin.module, true)) {
                this.gdemoiEnabled = true;
            }
            this.pluginId = plugin.id;
        } else {
            ((Button) this.getCtx().findCachedView(ViewIds.registerButton)).setEnabled(false);
            ((Button) this.getCtx().findCachedView(ViewIds.registerButton)).setAlpha(0.5f);
            // With no plugin found, the register button is disabled and dimmed, pluginId keeps its
            // previous value, and the flag falls back to the application setting.
            this.gdemoiEnabled = ClientApplication.Companion.isGdemoi();

        }

        // Balances the showLoading from loadPlugins and hides the progress layout when it is the
        // last pending request.
        this.finishLoading();
    }

    public final void pickContact() {
        Dexter.withActivity(this.getCtx()).withPermission("android.permission.READ_CONTACTS").withListener(new PermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Intrinsics.checkNotNullParameter(response, "response");

                // A permanent denial shows a message naming the required permission, and other
                // denials go to the activity's generic handler.
                boolean permanentlyDenied = response.isPermanentlyDenied();

                if (permanentlyDenied) {
                    TrackerRegisterBase.this.getCtx().showPermissionRequiredMessage(R.string.contacts_permission_required);
                } else {
                    TrackerRegisterBase.this.getCtx().handlePermissionDenied();
                }
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                Intrinsics.checkNotNullParameter(response, "response");

                Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);

                // The picked contact comes back to the activity under request code 1487.
                TrackerRegisterBase.this.getCtx().startActivityForResult(intent, 1487);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                Intrinsics.checkNotNullParameter(permission, "permission");
                Intrinsics.checkNotNullParameter(token, "token");
                // Continues the request straight away instead of showing a separate rationale
                // first.
                token.continuePermissionRequest();
            }
        }).check();

    }

    /**
     * As there may be multiple requests going on at the same time, trigger {@link #hideProgress()}
     * only when all requests have been served.
     */
    protected final void finishLoading() {
        // With two requests pending, the first call leaves 1 and the progress stays visible. The
        // second leaves 0 and hides it. A surplus call reaching -1 also hides it and resets the
        // counter to 0.
        if (--this.pendingRequests <= 0) {
            this.hideProgress();
        }
    }

    protected final void showLoading() {
        // Each call must be matched by exactly one finishLoading, or the progress layout stays
        // visible.
        this.pendingRequests = this.pendingRequests + 1;
        this.showProgress();
    }

    protected final void setPlugins(List plugins) {
        this.plugins = plugins;
    }

    protected final void showProgress() {
        this.ctx.findCachedView(ViewIds.progressLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Validates the phone and e-mail fields, marking invalid ones with an error.
     */
    protected final ValidationResult validateInput() {
        boolean error = false;
        String phone = String.valueOf(((AppCompatEditText) this.ctx.findCachedView(ViewIds.trackerRegisterAppPhone)).getText());
        // Strips every non-digit, so "+1 (555) 123-4567" becomes "15551234567", which has 11
        // digits.
        phone = new Regex("[^0-9]+").replace(phone, "");
        // Regex.matches needs the whole string to match, so the phone must be 8 to 15 digits.
        // "123" fails, while an empty field is allowed here.
        if ((phone.length() > 0) && !(new Regex("[0-9]{8,15}").matches(phone))) {
            ((AppCompatEditText) this.ctx.findCachedView(ViewIds.trackerRegisterAppPhone)).setError(this.ctx.getString(R.string.tracker_register_application_field_phone_error));
            error = true;
        }
        String email = String.valueOf(((AppCompatEditText) this.ctx.findCachedView(ViewIds.trackerRegisterAppEmail)).getText());
        // Only surrounding whitespace is removed before the e-mail is matched against the
        // platform's address pattern.
        email = StringsKt.trim(email).toString();
        if ((email.length() > 0) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ((AppCompatEditText) this.ctx.findCachedView(ViewIds.trackerRegisterAppEmail)).setError(this.ctx.getString(R.string.tracker_register_application_field_email_error));
            error = true;
        }
        // At least one contact field is required, but this toast appears only when neither field
        // already has its own error.
        if (!error && phone.length() == 0 && email.length() == 0) {
            Toast.makeText(this.ctx, R.string.tracker_register_application_no_phone_or_email_error, Toast.LENGTH_LONG).show();
            error = true;
        }

        // Returns the cleaned e-mail and digits-only phone even when error is true.
        return new ValidationResult(email, phone, error);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String buildTag(int index) {
            // Appends the index directly, so index 0 gives "tracker_register_0".
            return "tracker_register_" + index;
        }
    }
}
