/*
 * Drives a registration screen with two tabs. One tab registers this app by a name plus the
 * contact fields validated by the base class. The other registers a hardware unit by a name and 15
 * hex characters, which can be typed or filled from a CODE_128 barcode scan. setupViews wires the
 * fields and buttons, and onPluginsLoaded then writes the description and builds the tabs. Each
 * submit validates its fields, sends a request through the ApiClient with a callback, and shows
 * loading. The callback clears loading and opens the success screen. The chosen tab index is kept
 * in selectedTab.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import androidx.core.content.res.ResourcesCompat;

import com.google.zxing.integration.android.IntentIntegrator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.apache.commons.lang3.StringUtils;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.elralix.android.client.app.api.ApiError;
import com.elralix.android.client.app.api.AppType;
import com.elralix.android.client.app.api.tracker.tracker_register.TrackerRegisterAppRequest;
import com.elralix.android.client.app.api.tracker.tracker_register.TrackerRegisterQuickRequest;
import com.elralix.android.client.app.api.tracker.tracker_register.TrackerRegisterQuickResponse;
import com.elralix.android.client.app.api.tracker.tracker_register.TrackerRegisterResponse;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;
import com.elralix.android.client.app.ui.register.BarcodeScanActivity;
import com.elralix.android.client.app.ui.register.TrackerRegisterSuccessActivity;
import com.elralix.android.client.app.ui.register.TrackerRegisterWebActivity;
import com.elralix.xgps.client.app.R;

import java.util.Collection;
import java.util.List;

public final class TrackerRegisterFragment extends TrackerRegisterBase {
    /**
     * Formats handed to the scanner in startBarcodeScan; only CODE_128 is requested.
     */
    private static final List barcodeFormats;
    /**
     * Shared HexFormatter used both on submit in registerHardware and on scanned text in
     * setScannedImei, so both paths normalize the same way.
     */
    public static final HexFormatter formatter;
    /**
     * Whole-string match of 1 to 60 characters, none of them '<' or '>'; applied to both names
     * after trimming, so an empty name, 61 characters or "a<b" fail.
     */
    private static final Regex namePattern;
    /**
     * Tab index applied by setupTabs and updated by readCurrentTab and setCurrentTab; it starts at
     * 0, which is the app tab because that tab is added first.
     */
    private int selectedTab;

    static {
        // The public constructor takes an ignored marker, so null is enough here.
        HexFormatter hexFormatter = new HexFormatter(null);
        formatter = hexFormatter;
        namePattern = new Regex("[^<>]{1,60}");
        barcodeFormats = CollectionsKt.listOf("CODE_128");
    }

    public TrackerRegisterFragment(ApiClient api, BaseActivity ctx) {
        super(api, ctx);
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(ctx, "ctx");
    }

    /**
     * Static forwarders like this take the fragment explicitly; the click adapters in setupViews
     * call them with TrackerRegisterFragment.this.
     */
    public static final void onWebButtonClick(TrackerRegisterFragment this$0) {
        this$0.openWebRegistration();
    }

    /**
     * In this file it is called only from the permission-granted callback in
     * requestCameraPermission, so the scanner starts after camera access is confirmed rather than
     * straight from a button.
     */
    public static final void onScanButtonClick(TrackerRegisterFragment this$0) {
        this$0.startBarcodeScan();
    }

    /**
     * Acts when there is no key event (an IME action) or on key-down, action 0 being ACTION_DOWN,
     * so the key-up of the same press does not submit twice. It also requires the app button to be
     * enabled. Returning true consumes the action, and false leaves it to default handling.
     */
    private static final boolean onAppNameEditorAction(TrackerRegisterFragment this$0, TextView textView, int i, KeyEvent keyEvent) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if ((keyEvent == null || keyEvent.getAction() == 0) && ((Button) this$0.getCtx().findCachedView(ViewIds2.trackerRegisterAppButton)).isEnabled()) {
            this$0.registerApp();
            return true;
        }
        return false;
    }

    /**
     * Same key filtering as for the app name but without the enabled-button check, so
     * registerHardware runs whatever the hardware button's state.
     */
    private static final boolean onHardwareImeiEditorAction(TrackerRegisterFragment this$0, TextView textView, int i, KeyEvent keyEvent) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (keyEvent != null && keyEvent.getAction() != 0) {
            return false;
        }
        this$0.registerHardware();
        return true;
    }

    /**
     * Grant starts the scan through onScanButtonClick. A permanent denial shows the
     * camera-permission message, and any other denial goes to the activity's
     * handlePermissionDenied.
     */
    private final void requestCameraPermission() {
        Dexter.withActivity(getCtx()).withPermission("android.permission.CAMERA").withListener(new BasePermissionListener() {
            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.isPermanentlyDenied()) {
                    TrackerRegisterFragment.this.getCtx().showPermissionRequiredMessage(R.string.camera_permission_required);
                } else {
                    TrackerRegisterFragment.this.getCtx().handlePermissionDenied();
                }
            }

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                Intrinsics.checkNotNullParameter(response, "response");
                TrackerRegisterFragment.onScanButtonClick(TrackerRegisterFragment.this);
            }
        }).check();
    }

    private final void registerApp() {
        boolean nameInvalid;
        // Trimmed first, so surrounding spaces don't count toward the 60 characters: "  Car  " is
        // checked as "Car".
        String name = StringsKt.trim(String.valueOf(((AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterAppName)).getText())).toString();
        if (!namePattern.matches(name)) {
            ((AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterAppName)).setError(getCtx().getString(R.string.tracker_register_application_field_name_error));
            nameInvalid = true;
        } else {
            nameInvalid = false;
        }
        // validateInput runs even when the name already failed, and the non-short-circuit | merges
        // both results, so sending stops if either check fails.
        ValidationResult validationResultValidateInput = validateInput();
        if (nameInvalid | validationResultValidateInput.hasError) {
            return;
        }
        ApiClient api = getApi();
        Integer pluginId = getPluginId();
        // Throws if no plugin id is set, so this path expects the plugins to have been loaded
        // before a submit.
        Intrinsics.checkNotNull(pluginId);
        // areEqual with TRUE treats a null gdemoi flag as false, which selects
        // "mobile_unknown_xgps".
        String model = Intrinsics.areEqual(getGdemoiEnabled(), Boolean.TRUE) ? "mobile_unknown" : "mobile_unknown_xgps";
        // The validated phone and email both go through ValueEncoder.encode before being put in
        // the request.
        String phone = ValueEncoder.encode(validationResultValidateInput.phone);
        String email = ValueEncoder.encode(validationResultValidateInput.email);
        // fsm is TRUE for the FSM app type and null otherwise, not FALSE.
        Boolean fsm = getCtx().getAppType() == AppType.FSM ? Boolean.TRUE : null;
        api.send(new TrackerRegisterAppRequest(pluginId.intValue(), model, name, phone, email, fsm), new AppRegisterCallback());
        // The request is sent before showLoading; the callback's onRequestFinish later calls
        // finishLoading.
        showLoading();
    }

    private final void registerHardware() {
        boolean hasError;
        String name = StringsKt.trim(String.valueOf(((AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterHardwareName)).getText())).toString();
        if (namePattern.matches(name)) {
            hasError = false;
        } else {
            ((AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterHardwareName)).setError(getCtx().getString(R.string.tracker_register_application_field_name_error));
            hasError = true;
        }
        // Non-hex characters are dropped and letters lowercased before the check, e.g. "35-1234
        // 5678 9012 3" becomes "351234567890123", 15 characters, and passes.
        String strNormalizeHex = HexFormatter.normalizeHex(formatter, String.valueOf(((AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterHardwareImei)).getText()));
        // Both the name and this check set their errors before the single return below, so every
        // invalid field is marked in one attempt.
        if (!new Regex("[0-9a-f]{15}").matches(strNormalizeHex)) {
            ((AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterHardwareImei)).setError(getCtx().getString(R.string.tracker_register_hardware_field_imei_error));
            hasError = true;
        }
        if (hasError) {
            return;
        }
        // The normalized string, not the raw field text, is what gets sent.
        getApi().send(new TrackerRegisterQuickRequest(name, strNormalizeHex), new QuickRegisterCallback());
        showLoading();
    }

    /**
     * finish() closes this screen after the web activity starts, so it is removed from the back
     * stack.
     */
    private final void openWebRegistration() {
        Intent intent = new Intent(getCtx(), (Class<?>) TrackerRegisterWebActivity.class);
        getCtx().startActivity(intent);
        getCtx().finish();
    }

    /**
     * tabShown picks the hardware tab's layout. The FSM app type hides the headings and the tab
     * strip and gets only the app tab.
     */
    private final void setupTabs(boolean tabShown) {
        if (getCtx().getAppType() == AppType.FSM) {
            getCtx().findCachedView(ViewIds2.fsmTitle).setVisibility(View.GONE);
            getCtx().findCachedView(ViewIds2.fsmSubtitle).setVisibility(View.GONE);
            getCtx().findCachedView(ViewIds2.fsmDivider).setVisibility(View.GONE);
            View tabWidget = getCtx().findViewById(android.R.id.tabs);
            if (tabWidget != null) {
                tabWidget.setVisibility(View.GONE);
            }
        }
        // Indicator height in dp: 96 on extra-large screens, 72 on large ones, 78 otherwise, then
        // converted to pixels.
        float f = DeviceUtils.isXLargeScreen(getCtx()) ? 96.0f : DeviceUtils.isLargeScreen(getCtx()) ? 72.0f : 78.0f;
        int iDpToPx = (int) DeviceUtils.dpToPx(f, getCtx());
        // The app tab is added first and so is index 0; the hardware tab, when added, is index 1,
        // which the height lines below rely on.
        TabHost.TabSpec tabSpecNewTabSpec = ((TabHost) getCtx().findCachedView(ViewIds2.registerTabs)).newTabSpec("appRegisterTab");
        Intrinsics.checkNotNullExpressionValue(tabSpecNewTabSpec, "ctx.registerTabs.newTabSpec(\"appRegisterTab\")");
        tabSpecNewTabSpec.setIndicator(null, ResourcesCompat.getDrawable(getCtx().getResources(), R.drawable.ic_register_app, getCtx().getTheme()));
        tabSpecNewTabSpec.setContent(R.id.appRegisterTab);
        ((TabHost) getCtx().findCachedView(ViewIds2.registerTabs)).addTab(tabSpecNewTabSpec);
        // Heights are set only inside this branch, where two tabs exist; with the single FSM tab,
        // getChildAt(1) would have no child to size.
        if (getCtx().getAppType() != AppType.FSM) {
            TabHost.TabSpec tabSpecNewTabSpec2 = ((TabHost) getCtx().findCachedView(ViewIds2.registerTabs)).newTabSpec("hardwareRegisterTab");
            Intrinsics.checkNotNullExpressionValue(tabSpecNewTabSpec2, "ctx.registerTabs.newTabSpec(\"hardwareRegisterTab\")");
            tabSpecNewTabSpec2.setIndicator(null, ResourcesCompat.getDrawable(getCtx().getResources(), R.drawable.ic_register_hardware, getCtx().getTheme()));
            // true gives the in-app hardware form, false the web-registration layout.
            tabSpecNewTabSpec2.setContent(tabShown ? R.id.hardwareRegisterTab : R.id.hardwareWebRegisterTab);
            ((TabHost) getCtx().findCachedView(ViewIds2.registerTabs)).addTab(tabSpecNewTabSpec2);
            ((TabHost) getCtx().findCachedView(ViewIds2.registerTabs)).getTabWidget().getChildAt(0).getLayoutParams().height = iDpToPx;
            ((TabHost) getCtx().findCachedView(ViewIds2.registerTabs)).getTabWidget().getChildAt(1).getLayoutParams().height = iDpToPx;
        }
        ((TabHost) getCtx().findCachedView(ViewIds2.registerTabs)).setCurrentTab(this.selectedTab);
        // Revealed only after the tabs are built and the stored tab has been selected on the line
        // above.
        getCtx().findCachedView(ViewIds2.registerScroll).setVisibility(View.VISIBLE);
    }

    /**
     * Uses the app's own capture activity with rotation allowed and the IMEI prompt. initiateScan
     * starts that activity from the host activity. setScannedImei accepts the scanned text for the
     * field.
     */
    private final void startBarcodeScan() {
        IntentIntegrator scanIntegrator = new IntentIntegrator(getCtx());
        scanIntegrator.setDesiredBarcodeFormats((Collection) barcodeFormats);
        scanIntegrator.setCaptureActivity(BarcodeScanActivity.class);
        scanIntegrator.setOrientationLocked(false);
        scanIntegrator.setPrompt(getCtx().getString(R.string.tracker_register_hardware_field_imei_scan));
        scanIntegrator.initiateScan();
    }

    /**
     * The photo button goes through the camera-permission request rather than scanning directly.
     */
    public static final void onPhotoButtonClick(TrackerRegisterFragment this$0) {
        this$0.requestCameraPermission();
    }

    public static final void onAppButtonClick(TrackerRegisterFragment this$0) {
        this$0.registerApp();
    }

    public static final void onHardwareButtonClick(TrackerRegisterFragment this$0) {
        this$0.registerHardware();
    }

    /**
     * Applies the same hex normalization as on submit, e.g. "AB-12" becomes "ab12", and returns
     * quietly if the field view isn't found.
     */
    public final void setScannedImei(String contents) {
        Intrinsics.checkNotNullParameter(contents, "contents");
        AppCompatEditText appCompatEditText = (AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterHardwareImei);
        if (appCompatEditText == null) {
            return;
        }
        appCompatEditText.setText(HexFormatter.normalizeHex(formatter, contents));
    }

    /**
     * A negative index from the TabHost is ignored, so in that case the stored selectedTab is kept
     * and returned.
     */
    public final int readCurrentTab() {
        int iCurrentTab = ((TabHost) getCtx().findCachedView(ViewIds2.registerTabs)).getCurrentTab();
        if (iCurrentTab >= 0) {
            this.selectedTab = iCurrentTab;
        }
        return this.selectedTab;
    }

    /**
     * Stored as well as applied, so a later setupTabs restores the same tab.
     */
    public final void setCurrentTab(int i) {
        this.selectedTab = i;
        ((TabHost) getCtx().findCachedView(ViewIds2.registerTabs)).setCurrentTab(i);
    }

    /**
     * Subscribes a fresh AppRegisterCallback for TrackerRegisterResponse before loading, in
     * addition to the one passed with each send in registerApp.
     */
    @Override
    protected void beforeLoad() {
        getApi().subscribe(TrackerRegisterResponse.class, new AppRegisterCallback());
    }

    /**
     * The base class fills its fields first. The app name field is then set from the contact's
     * looked-up name, unless it is blank.
     */
    @Override
    protected void fillContactFields(String contactId) {
        Intrinsics.checkNotNullParameter(contactId, "contactId");
        super.fillContactFields(contactId);
        String contactName = ContactLookup.lookupName(contactId, getCtx());
        if (StringUtils.isBlank(contactName)) {
            return;
        }
        ((AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterAppName)).setText(contactName);
    }

    @Override
    public void setupViews() {
        // The base setup runs first, then TabHost.setup(), which must happen before setupTabs
        // calls addTab.
        super.setupViews();
        ((TabHost) getCtx().findCachedView(ViewIds2.registerTabs)).setup();
        // All three fields that registerApp or registerHardware may mark with setError get
        // addClearErrorWatcher.
        AppCompatEditText trackerRegisterAppName = (AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterAppName);
        Intrinsics.checkNotNullExpressionValue(trackerRegisterAppName, "ctx.trackerRegisterAppName");
        addClearErrorWatcher(trackerRegisterAppName);
        AppCompatEditText trackerRegisterHardwareName = (AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterHardwareName);
        Intrinsics.checkNotNullExpressionValue(trackerRegisterHardwareName, "ctx.trackerRegisterHardwareName");
        addClearErrorWatcher(trackerRegisterHardwareName);
        AppCompatEditText trackerRegisterHardwareImei = (AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterHardwareImei);
        Intrinsics.checkNotNullExpressionValue(trackerRegisterHardwareImei, "ctx.trackerRegisterHardwareImei");
        addClearErrorWatcher(trackerRegisterHardwareImei);
        ((AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterAppName)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return TrackerRegisterFragment.onAppNameEditorAction(TrackerRegisterFragment.this, textView, i, keyEvent);
            }
        });
        ((AppCompatEditText) getCtx().findCachedView(ViewIds2.trackerRegisterHardwareImei)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return TrackerRegisterFragment.onHardwareImeiEditorAction(TrackerRegisterFragment.this, textView, i, keyEvent);
            }
        });
        // Buttons are bound through ClickUtils.click with a Function1; each local class below
        // adapts invoke to a View click and forwards to a static helper.
        ImageButton photoButton = (ImageButton) getCtx().findCachedView(ViewIds2.photoButton);
        Intrinsics.checkNotNullExpressionValue(photoButton, "ctx.photoButton");
        // Lambda(1) declares an arity of one; invoke casts its argument to View and returns Unit.
        final class PhotoButtonClick extends Lambda implements Function1 {
            PhotoButtonClick() {
                super(1);
            }

            public final void onClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                TrackerRegisterFragment.onPhotoButtonClick(TrackerRegisterFragment.this);
            }

            @Override
            public Object invoke(Object o) {
                onClick((View) o);
                return Unit.INSTANCE;
            }
        }
        // mask 1 keeps the default debounce interval
        ClickUtils.click(photoButton, new PhotoButtonClick());
        // Submits the app form through registerApp, the same path as the name field's editor
        // action.
        Button appButton = (Button) getCtx().findCachedView(ViewIds2.trackerRegisterAppButton);
        Intrinsics.checkNotNullExpressionValue(appButton, "ctx.trackerRegisterAppButton");
        final class AppButtonClick extends Lambda implements Function1 {
            AppButtonClick() {
                super(1);
            }

            public final void onClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                TrackerRegisterFragment.onAppButtonClick(TrackerRegisterFragment.this);
            }

            @Override
            public Object invoke(Object o) {
                onClick((View) o);
                return Unit.INSTANCE;
            }
        }
        ClickUtils.click(appButton, new AppButtonClick());
        // Submits the hardware form through registerHardware.
        Button hardwareButton = (Button) getCtx().findCachedView(ViewIds2.trackerRegisterHardwareButton);
        Intrinsics.checkNotNullExpressionValue(hardwareButton, "ctx.trackerRegisterHardwareButton");
        final class HardwareButtonClick extends Lambda implements Function1 {
            HardwareButtonClick() {
                super(1);
            }

            public final void onClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                TrackerRegisterFragment.onHardwareButtonClick(TrackerRegisterFragment.this);
            }

            @Override
            public Object invoke(Object o) {
                onClick((View) o);
                return Unit.INSTANCE;
            }
        }
        ClickUtils.click(hardwareButton, new HardwareButtonClick());
        // Leads to openWebRegistration, which also finishes the current activity.
        Button webButton = (Button) getCtx().findCachedView(ViewIds2.trackerRegisterWebButton);
        Intrinsics.checkNotNullExpressionValue(webButton, "ctx.trackerRegisterWebButton");
        final class WebButtonClick extends Lambda implements Function1 {
            WebButtonClick() {
                super(1);
            }

            public final void onClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                TrackerRegisterFragment.onWebButtonClick(TrackerRegisterFragment.this);
            }

            @Override
            public Object invoke(Object o) {
                onClick((View) o);
                return Unit.INSTANCE;
            }
        }
        ClickUtils.click(webButton, new WebButtonClick());
    }

    @Override
    public void onPluginsLoaded() {
        super.onPluginsLoaded();
        // Fills the description as HTML with an app name and URL chosen by the gdemoi flag, where
        // null counts as not gdemoi.
        DeviceUtils.setHtmlText((TextView) getCtx().findCachedView(ViewIds2.registerDescription), DisplayFormatter.formatResource(getCtx(), R.string.tracker_register_application_description, getCtx().getString(Intrinsics.areEqual(getGdemoiEnabled(), Boolean.TRUE) ? R.string.tracker_app_name_gdemoi : R.string.tracker_app_name_generic), getCtx().getString(Intrinsics.areEqual(getGdemoiEnabled(), Boolean.TRUE) ? R.string.tracker_app_url_gdemoi : R.string.tracker_app_url_generic)), true);
        // The hardware tab gets the in-app form only when findPlugin finds the named decorator; a
        // null result picks the web layout.
        setupTabs(findPlugin("tracker_register_feature", "Registration.appPlugins.FastRegistraionDecorator") != null);
    }

    /**
     * Callback for app registration. onRequestAggregated shows loading and onRequestFinish clears
     * it. On success it logs an analytics tag built from the new tracker's id, then opens the
     * success screen with "gdemoi" or "generic".
     */
    private final class AppRegisterCallback extends NetworkErrorActivity {
        public AppRegisterCallback() {
            super(TrackerRegisterFragment.this.getCtx());
        }

        @Override
        protected void onRequestFinish() {
            TrackerRegisterFragment.this.finishLoading();
        }

        protected void onAppRegistered(TrackerRegisterResponse res) {
            Intrinsics.checkNotNullParameter(res, "res");
            // res.value is cast to TrackerInfo; any other value type throws ClassCastException
            // here.
            Analytics.logEvent(TrackerRegisterBase.tagFor(((TrackerInfo) res.value).id));
            TrackerRegisterSuccessActivity.Companion companion = TrackerRegisterSuccessActivity.Companion;
            Activity ctx = this.ctx;
            Intrinsics.checkNotNullExpressionValue(ctx, "ctx");
            companion.start(ctx, Intrinsics.areEqual(TrackerRegisterFragment.this.getGdemoiEnabled(), Boolean.TRUE) ? "gdemoi" : "generic");
        }

        @Override
        public void onSuccess(Object o) {
            // The unchecked cast assumes a TrackerRegisterResponse, the type subscribed in
            // beforeLoad.
            onAppRegistered((TrackerRegisterResponse) o);
        }

        @Override
        public void onRequestAggregated() {
            TrackerRegisterFragment.this.showLoading();
        }
    }

    /**
     * Same loading handling as AppRegisterCallback, but success always opens the success screen
     * with "hardware".
     */
    private final class QuickRegisterCallback extends NetworkErrorActivity {
        public QuickRegisterCallback() {
            super(TrackerRegisterFragment.this.getCtx());
        }

        @Override
        protected void onRequestFinish() {
            TrackerRegisterFragment.this.finishLoading();
        }

        protected void onHardwareRegistered(TrackerRegisterQuickResponse res) {
            Intrinsics.checkNotNullParameter(res, "res");
            Analytics.logEvent(TrackerRegisterBase.tagFor(((TrackerInfo) res.value).id));
            TrackerRegisterSuccessActivity.Companion companion = TrackerRegisterSuccessActivity.Companion;
            Activity ctx = this.ctx;
            Intrinsics.checkNotNullExpressionValue(ctx, "ctx");
            companion.start(ctx, "hardware");
        }

        /**
         * Only code 201 is handled here: it shows a bundle-not-found toast and returns true. A
         * null code or any other code returns false, so this override leaves the error unhandled.
         */
        @Override
        protected boolean handleError(ApiError error) {
            Intrinsics.checkNotNullParameter(error, "error");
            Integer num = error.code;
            if (num == null || 201 != num.intValue()) {
                return false;
            }
            showToast(R.string.error_bundle_not_found);
            return true;
        }

        @Override
        public void onSuccess(Object o) {
            onHardwareRegistered((TrackerRegisterQuickResponse) o);
        }

        @Override
        public void onRequestAggregated() {
            TrackerRegisterFragment.this.showLoading();
        }
    }

    /**
     * Stateless; the static normalizeHex takes an instance only to reach the private stripNonHex.
     */
    public static final class HexFormatter {
        private HexFormatter() {
        }

        public HexFormatter(DefaultConstructorMarker marker) {
            this();
        }

        private final String stripNonHex(String str) {
            // Removes every run of characters outside 0-9, a-f and A-F, then lowercases: "AB:cd
            // 12" gives "abcd12", and input with no hex gives an empty string.
            return new Regex("[^0-9a-fA-F]+").replace(str, "").toLowerCase();
        }

        public static final String normalizeHex(HexFormatter hexFormatter, String str) {
            return hexFormatter.stripNonHex(str);
        }
    }
}
