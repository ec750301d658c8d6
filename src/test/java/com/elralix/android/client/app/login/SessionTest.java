package com.elralix.android.client.app.login;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.storage.PreferenceStorage;
import com.elralix.android.client.app.ui.LaunchActivity;
import com.elralix.android.client.app.ui.MapActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.core.Analytics;

/** Session upkeep on the map, a session the server dropped, log out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Rule
    public AppRun run = new AppRun();

    private String hash() {
        return new PreferenceStorage(run.context()).getSessionHash();
    }

    private MapActivity shown;

    /** The app from its start; the map shown before is closed first, as leaving the app does. */
    private MapActivity openMap() {
        if (shown != null) shown.finish();
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        run.next(launch, MapActivity.class);
        run.waitUntil(() -> run.<MapActivity>current().getAppData().isReady());
        shown = run.current();
        return shown;
    }

    private void assertCalls(int checkins, int renewals) {
        run.waitUntil(() -> run.server.calls("user/audit/checkin") >= checkins
                && run.server.calls("user/session/renew") >= renewals
                // and the app has had both answers
                && Analytics.isRecent(TimeUnit.HOURS, 2, "CHECKIN") && Analytics.isRecent(TimeUnit.DAYS, 1, "renew_session"));
        assertEquals(checkins, run.server.calls("user/audit/checkin"));
        assertEquals(renewals, run.server.calls("user/session/renew"));
    }

    /** When check-in and renewal last happened, as Analytics keeps it for the app process. */
    @SuppressWarnings("unchecked")
    private static Map<String, Long> times() throws Exception {
        Field times = Analytics.class.getDeclaredField("times");
        times.setAccessible(true);
        return (Map<String, Long>) times.get(null);
    }

    /** Moves the last check-in and renewal the given hours back, as that much time passing would. */
    private static void earlier(int hours) throws Exception {
        times().replaceAll((tag, time) -> time - hours * 3600_000L);
    }

    @Test
    public void theMapChecksInEveryTwoHoursAndRenewsTheSessionDaily() throws Exception {
        // The app process is new: no check-in remembered from an earlier test's map.
        times().clear();
        run.login();
        // The login screen has stored the dealer's features, so the first map is not recreated
        // (and checked in again) when the account's come.
        new PreferenceStorage(run.context()).sessionManager.setPaasFeatures(java.util.Set.of("elralix_label"));
        openMap();
        assertCalls(1, 1);
        openMap();
        assertCalls(1, 1);
        earlier(3);
        openMap();
        assertCalls(2, 1);
        earlier(22);
        openMap();
        assertCalls(3, 2);

        // The server drops the session while the app is left: the map goes back to the start, and
        // after logging in again the new session checks in and renews at once.
        shown.finish();
        run.post("user/logout", "hash", hash());
        MapActivity map = run.next(run.start(LaunchActivity.class, new Intent()), MapActivity.class);
        run.waitUntil(map::isFinishing);
        run.next(map, LaunchActivity.class);
        run.login();
        openMap();
        assertCalls(4, 3);
    }

    @Test
    public void logOutFromTheErrorDialogClearsTheSession() throws Exception {
        run.login();
        run.prefs().putString("api_url", "http://127.0.0.1:1/api-v2").commit();
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        MapActivity map = run.next(launch, MapActivity.class);
        run.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        ((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        assertEquals("", hash());
        run.next(map, LaunchActivity.class);
    }
}
