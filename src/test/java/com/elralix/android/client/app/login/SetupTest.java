/*
 * Drives the set-up paths that point the app at a server and a dealer, under Robolectric with the
 * AppRun rule. There are three paths: a view intent on LaunchActivity carrying dealer, api and
 * domain extras; the hint screen asking for the camera before it opens the QR screen; and a
 * scanned link whose page calls a JavaScript bridge with the settings as JSON. Each test reads the
 * results back through a new PreferenceStorage over the run's context and checks which activity
 * comes next. The scan helper feeds a scanner result into QRcodeActivity and reads its private
 * WebView field by reflection, so the bridge can be reached through Robolectric's WebView shadow.
 */
package com.elralix.android.client.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.storage.PreferenceStorage;
import com.elralix.android.client.app.ui.LaunchActivity;
import com.elralix.android.client.app.ui.login.LoginActivity;
import com.elralix.android.client.app.ui.other.HintScanQrActivity;
import com.elralix.android.client.app.ui.other.QRcodeActivity;
import com.elralix.android.client.app.ui.other.QRcodeCaptureActivity;
import com.elralix.xgps.client.app.R;
import com.karumi.dexter.DexterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The deep link, the QR hint and the QR set-up. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * Built anew on each call over the run's context. The tests read stored settings only through
     * this helper, after the code under test has written them.
     */
    private PreferenceStorage prefs() {
        return new PreferenceStorage(run.context());
    }

    @Test
    public void theDeepLinkStoresTheSettingsAndOpensTheLogin() {
        // The stored api_url is removed first, so the equality check below can only pass if the
        // deep link itself wrote the address.
        run.prefs().remove("api_url").commit();
        // The dealer id travels as the string "1", while the check further down expects
        // getDealerId() to return the number 1.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("monitor://get_monitor"))
                .putExtra("dealer", "1").putExtra("api", run.server.apiUrl()).putExtra("domain", "demo.example");
        LaunchActivity launch = run.start(LaunchActivity.class, link);
        assertEquals(run.server.apiUrl(), prefs().getStoredApiUrl());
        assertEquals("demo.example", prefs().sessionManager.getUiDomain());
        LoginActivity login = run.next(launch, LoginActivity.class);
        // The dealer id and the applied-settings notice are only checked once the server has seen
        // at least one dealer/get_ui_config call.
        run.waitUntil(() -> run.server.calls("dealer/get_ui_config") >= 1);
        assertEquals(1, prefs().sessionManager.getDealerId());
        assertEquals(View.VISIBLE, login.findViewById(R.id.settingsAppliedText).getVisibility());
    }

    @Test
    public void theQrHintAsksForTheCameraAndOpensTheScanner() {
        // An empty intent carries no deep link, and here LaunchActivity is expected to go on to
        // the QR hint.
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        HintScanQrActivity hint = run.next(launch, HintScanQrActivity.class);
        LoginTest.tap(hint, R.id.scanButton);
        DexterActivity dexter = run.next(hint, DexterActivity.class);
        // Dexter asks for the permission through its own activity, so the last request recorded on
        // that activity's shadow must name the camera first.
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The permission is granted on the application shadow before the result is delivered, so
        // any check of the granted state made after the callback sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets the main looper run whatever the permission result queued before the test looks for
        // QRcodeActivity.
        run.idle();
        // The hint screen, not the Dexter activity, must be the one that starts the QR screen.
        run.next(hint, QRcodeActivity.class);
    }

    @Test
    public void theScannedSetUpPageConfiguresTheDealerAndOpensTheLogin() throws Exception {
        // No address is set by hand; the one a login found points at the stand-in.
        run.prefs().remove("api_url").putString("host_api_url", run.server.apiUrl()).commit();
        // Starting QRcodeActivity launches the capture screen for a result, and scan() picks up
        // that pending request.
        QRcodeActivity qr = run.start(QRcodeActivity.class, new Intent());
        // The link is the server's API address with its /api-v2 suffix replaced by the get-monitor
        // path with dealer=1. It therefore shares a host with the host_api_url stored above.
        String link = run.server.apiUrl().replace("/api-v2", "/get-monitor?dealer=1");
        WebView page = scan(qr, link);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        // The page exposes a JavaScript interface named androidSetupMonitorCallback. Its setup
        // method is found by reflection and made accessible so it can be called with a JSON
        // string, as the page's script would call it.
        Object bridge = shadowOf(page).getJavascriptInterface("androidSetupMonitorCallback");
        Method setup = bridge.getClass().getDeclaredMethod("setup", String.class);
        setup.setAccessible(true);
        // The JSON names dealer 1, the domain and the server's API address, which are the same
        // values the assertions below read back.
        setup.invoke(bridge, "{\"dealer\":1,\"domain\":\"demo.example\",\"api\":\"" + run.server.apiUrl() + "\"}");
        // Waits for exactly one dealer/get_ui_config call and for the QR screen to be finishing.
        // The allow-register flag and the demo login are only checked after that point.
        run.waitUntil(() -> run.server.calls("dealer/get_ui_config") == 1 && qr.isFinishing());
        assertEquals(run.server.apiUrl(), prefs().getStoredApiUrl());
        assertEquals(1, prefs().sessionManager.getDealerId());
        assertTrue(prefs().sessionManager.isAllowRegister());
        assertEquals("demo@example.com", prefs().sessionManager.getDemoLogin());
        // The QR screen itself starts LoginActivity with SETTINGS_APPLIED set to true.
        Intent login = shadowOf(qr).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("SETTINGS_APPLIED", false));

        // A set-up page on another host is not opened, so it cannot rewrite these settings.
        QRcodeActivity other = run.start(QRcodeActivity.class, new Intent());
        // scan() returns the screen's webView field, so null here means no page was created for a
        // link on a different host.
        assertNull(scan(other, "http://other.example/get-monitor?dealer=2"));
        assertTrue(other.isFinishing());
    }

    /** Hands the link to the screen as the scanner's result; gives the set-up page it opened. */
    private static WebView scan(QRcodeActivity qr, String link) throws Exception {
        // The capture activity must be the next activity started for a result. Its intent is
        // passed back to receiveResult so the result matches the pending request.
        ShadowActivity.IntentForResult scan = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals(QRcodeCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's result carries the link as SCAN_RESULT and the format as QR_CODE.
        shadowOf(qr).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", link).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // The WebView comes from the private webView field, read by reflection. Whatever the
        // screen left there is returned, including null.
        Field field = QRcodeActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(qr);
    }
}
