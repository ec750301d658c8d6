/*
 * Robolectric tests of where LaunchActivity leads, given what is stored: nothing leads to
 * HintScanQrActivity, a stored dealer id leads to LoginActivity, and a login leads to MapActivity
 * with the trackers loaded. The class runs in NATIVE graphics mode, so views are rendered for real
 * when each test ends by saving a picture of the screen it reached.
 */
package com.elralix.android.client.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.widget.ExpandableListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.storage.PreferenceStorage;
import com.elralix.android.client.app.ui.login.LoginActivity;
import com.elralix.android.client.app.ui.other.HintScanQrActivity;
import com.elralix.xgps.client.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: LaunchActivity opens the QR hint, the login or the map, as what is stored says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * JUnit builds a new StartTest for each test, so each test gets its own AppRun.
     */
    @Rule
    public AppRun run = new AppRun();

    @Test
    public void withNothingStoredTheQrHintOpens() throws Exception {
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        HintScanQrActivity hint = run.next(launch, HintScanQrActivity.class);
        run.picture(hint, "qr-hint");
    }

    @Test
    public void withADealerStoredTheLoginOpens() throws Exception {
        // Only the dealer id is stored, with no session, and the login screen is expected.
        new PreferenceStorage(run.context()).sessionManager.setDealerId(7);
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        LoginActivity login = run.next(launch, LoginActivity.class);
        run.picture(login, "login");
    }

    @Test
    public void withASessionTheMapShowsTheTrackers() throws Exception {
        run.login();
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        run.next(launch, MapActivity.class);
        // Waits until the app data is ready before counting trackers; three are expected.
        run.waitUntil(() -> run.<MapActivity>current().getAppData().isReady());
        MapActivity map = run.current();
        assertEquals(3, map.getAppData().getTrackers().size());
        assertTrue(map.getTrackerListAdapter().getGroupCount() > 0);
        ((DrawerLayout) map.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        ExpandableListView list = map.findViewById(R.id.trackerList);
        // Every group is expanded so the picture shows all tracker rows.
        for (int g = 0; g < map.getTrackerListAdapter().getGroupCount(); g++) list.expandGroup(g);
        // Lets the work posted by the expansions run before the picture is taken.
        run.idle();
        run.picture(map, "map");
    }
}
