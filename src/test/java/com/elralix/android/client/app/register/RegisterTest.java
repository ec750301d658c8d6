/*
 * Exercises tracker registration end to end under Robolectric with native graphics. open() follows
 * a stored session to the map, clicks the drawer's register row and waits for the tab host to get
 * tabs. Two empty shadows replace Robolectric's TabHost shadows so the framework's own tab code
 * builds the tab views. The app and hardware tests fill fields, answer the contact or barcode
 * requests with results supplied by the test, reach the success screen and wait for the map's data
 * to hold the new tracker. The web tests log in another user and drive the wizard's JavaScript
 * bridge by reflection.
 */
package com.elralix.android.client.app.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.ui.LaunchActivity;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.android.client.app.ui.register.BarcodeScanActivity;
import com.elralix.android.client.app.ui.register.TrackerRegisterActivity;
import com.elralix.android.client.app.ui.register.TrackerRegisterSuccessActivity;
import com.elralix.android.client.app.ui.register.TrackerRegisterWebActivity;
import com.elralix.xgps.client.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * Registering a tracker from the map drawer's row: the app tab, the hardware tab, the web wizard
 * and the success screen, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RegisterTest.FrameworkTabHost.class, RegisterTest.FrameworkTabSpec.class})
public class RegisterTest {

    /** Robolectric's TabHost shadow adds no tab views; this one lets the framework's TabHost run. */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    // An empty shadow for TabSpec, so the framework's own TabSpec code runs next to
    // FrameworkTabHost.
    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    @Rule
    public AppRun run = new AppRun();

    // Set by open() and read by mapShows(), so a test must call open() before it calls mapShows().
    private MapActivity map;

    /** The map from the stored session, then the drawer's "Register a tracker" row. */
    private TrackerRegisterActivity open() {
        // Notifications were allowed before, so the map asks for nothing.
        shadowOf((android.app.Application) run.context()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        run.next(launch, MapActivity.class);
        // Waits on run.current() rather than on the activity returned by next().
        run.waitUntil(() -> run.<MapActivity>current().getAppData().isReady());
        map = run.current();
        // The drawer row is found by its label string resource.
        run.clickDrawerRow(map, R.string.drawer_register_tracker);
        TrackerRegisterActivity register = run.next(map, TrackerRegisterActivity.class);
        TabHost tabs = register.findViewById(R.id.registerTabs);
        // The tab widget fills in after the screen starts. The tab clicks in the tests need at
        // least one tab.
        run.waitUntil(() -> tabs.getTabWidget().getTabCount() > 0);
        // The device has been up a while: the buttons drop clicks within 0.5 s of the clock's start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return register;
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** Clicks a button that asks for a permission, which the user has granted. */
    private static void clickWithPermission(Activity activity, int button, String permission) {
        // Granted before the click, so the permission check in the click handler already finds it
        // granted.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.findViewById(button).performClick();
    }

    /** The success screen that the registration opened; its button sends trackersUpdated. */
    private TrackerRegisterSuccessActivity success(Activity from, String text) throws Exception {
        // The success screen is started only after the server replies, so the test waits until a
        // started activity is queued.
        run.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        TrackerRegisterSuccessActivity success = run.next(from, TrackerRegisterSuccessActivity.class);
        // The success text is compared exactly with the expected wording.
        assertEquals(text, ((TextView) success.findViewById(R.id.registerSuccessText)).getText().toString());
        run.picture(success, "register-success");
        return success;
    }

    /** The map's tracker list shows the tracker that the stand-in now holds. */
    private void mapShows(String label) {
        // Polls the map's app data, not its list view, and the label must match exactly.
        run.waitUntil(() -> map.getAppData().getTrackers().stream().anyMatch(t -> t.label.equals(label)));
    }

    /** The device's contacts app: one contact with a phone and an e-mail. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Each query gets one row holding one value, chosen by the URI path. Paths ending in
            // phones give a phone number, paths ending in emails give an e-mail address, and any
            // other path gives the display name.
            MatrixCursor cursor = new MatrixCursor(columns);
            String path = uri.getPath();
            cursor.addRow(new Object[]{path.endsWith("phones") ? "+44 7700 900123"
                    : path.endsWith("emails") ? "anna@example.com" : "Anna Phone"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void appTabWithAPickedContactRegistersThePhone() throws Exception {
        // Registers the provider under the contacts authority, so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        run.login();
        TrackerRegisterActivity register = open();
        // READ_CONTACTS is granted and the pick button clicked; the next started intent must use
        // ACTION_PICK.
        clickWithPermission(register, R.id.pickContactButton, Manifest.permission.READ_CONTACTS);
        Intent pick = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked contact URI ends in id 7, but the provider answers by path alone and ignores
        // the id.
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        // The name field is filled from the provider's display-name row.
        assertEquals("Anna Phone", ((EditText) register.findViewById(R.id.trackerRegisterAppName)).getText().toString());
        run.picture(register, "register-app");
        // Done on the one name field registers, as the button does.
        ((EditText) register.findViewById(R.id.trackerRegisterAppName)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // mapShows then waits on the map kept by open() for the registered name.
        success(register, "The invitation was sent. Install GPS Tracker on the phone to finish")
                .findViewById(R.id.registerSuccessButton).performClick();
        mapShows("Anna Phone");
    }

    @Test
    public void hardwareTabRegistersAScannedCode() throws Exception {
        run.login();
        TrackerRegisterActivity register = open();
        ((TabHost) register.findViewById(R.id.registerTabs)).getTabWidget().getChildTabViewAt(1).performClick();
        // Tab index 1 is the hardware tab, and its name field is filled before scanning.
        type(register, R.id.trackerRegisterHardwareName, "Truck 9");
        clickWithPermission(register, R.id.photoButton, Manifest.permission.CAMERA);
        Intent scan = shadowOf(register).getNextStartedActivity();
        assertEquals(BarcodeScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's result comes back as SCAN_RESULT with the CODE_128 format before the
        // hardware button is pressed.
        shadowOf(register).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "3569-3803-5643-899").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        run.picture(register, "register-hardware");
        register.findViewById(R.id.trackerRegisterHardwareButton).performClick();
        success(register, "The tracker was registered").findViewById(R.id.registerSuccessButton).performClick();
        mapShows("Truck 9");
    }

    @Test
    public void aBadNameOrCodeShowsItsErrorAndSendsNothing() throws Exception {
        run.login();
        TrackerRegisterActivity register = open();
        // The phone is filled in, so the name with HTML tags is the field that must carry the
        // error.
        type(register, R.id.trackerRegisterAppName, "<b>Van</b>");
        type(register, R.id.trackerRegisterAppPhone, "+44 7700 900123");
        register.findViewById(R.id.trackerRegisterAppButton).performClick();
        type(register, R.id.trackerRegisterHardwareName, "Truck 9");
        // An 11-digit value goes into the IMEI field, and the test expects it to be refused.
        type(register, R.id.trackerRegisterHardwareImei, "35693803564");
        register.findViewById(R.id.trackerRegisterHardwareButton).performClick();
        // Idles once after both clicks, so any request either click queued would have run before
        // the server is checked.
        run.idle();
        assertEquals(register.getString(R.string.tracker_register_application_field_name_error),
                ((EditText) register.findViewById(R.id.trackerRegisterAppName)).getError().toString());
        assertEquals(register.getString(R.string.tracker_register_hardware_field_imei_error),
                ((EditText) register.findViewById(R.id.trackerRegisterHardwareImei)).getError().toString());
        // Splitting the tracker list reply on "label" gives one more piece than there are matches.
        // A result of 3 means the list still holds exactly three trackers, as it did before the
        // clicks.
        assertEquals(3, run.post("tracker/list", "hash", hash()).split("\"label\"").length - 1);
    }

    private String hash() {
        // Returns null when no hash is stored, rather than an empty string.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(run.context()).getString("sessionHash", null);
    }

    /** The web tab, for a user without the fast-registration plugin: the wizard page on the stand-in's host. */
    private TrackerRegisterWebActivity openWeb() throws Exception {
        // Logs in a second user through user/auth, pulls the hash out of the JSON reply by regex
        // and stores it in place of the current session.
        String answer = run.post("user/auth", "login", "web@example.com", "password", "secret");
        run.prefs().putString("sessionHash", answer.replaceAll(".*\"hash\"\\s*:\\s*\"([^\"]+)\".*", "$1")).commit();
        TrackerRegisterActivity register = open();
        ((TabHost) register.findViewById(R.id.registerTabs)).getTabWidget().getChildTabViewAt(1).performClick();
        // For this user the hardware tab shows the web button; the screenshot is taken before its
        // visibility is asserted.
        View web = register.findViewById(R.id.trackerRegisterWebButton);
        run.picture(register, "register-web");
        assertTrue(web.isShown());
        web.performClick();
        // The register screen finishes as it hands over to the web activity.
        assertTrue(register.isFinishing());
        TrackerRegisterWebActivity page = run.next(register, TrackerRegisterWebActivity.class);
        WebView view = page.findViewById(R.id.registerWebView);
        // The wizard page loads from the server's own host and port, at the registration path.
        assertEquals("http://127.0.0.1:" + run.server.port() + "/pro/applications/registration",
                shadowOf(view).getLastLoadedUrl());
        return page;
    }

    /** Calls the page's JS bridge androidCallback as the wizard's script would. */
    private void callBridge(TrackerRegisterWebActivity page, String name, Object... args) throws Exception {
        // The wizard's bridge is named androidCallback. Every public method with the given name is
        // invoked with the same arguments.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.registerWebView)).getJavascriptInterface("androidCallback");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Idles so that work the bridge call posted to the main thread runs before the caller's
        // checks.
        run.idle();
    }

    @Test
    public void webWizardDoneOpensTheSuccessScreen() throws Exception {
        TrackerRegisterWebActivity page = openWeb();
        // done is called with the integer 4, and the test checks only that the success screen
        // follows.
        callBridge(page, "done", 4);
        success(page, "The tracker was registered");
    }

    @Test
    public void webWizardCancelReturns() throws Exception {
        TrackerRegisterWebActivity page = openWeb();
        // cancel takes no arguments and must finish the wizard page.
        callBridge(page, "cancel");
        assertTrue(page.isFinishing());
    }
}
