/*
 * Exercises MapActivity under Robolectric after a login stored through AppRun. It checks the
 * tracker list adapter, the FallbackMapProvider markers and camera, the drawer rows, the popup
 * menus, the state panel, the event panes and the service banner against data from run.server.
 * Most tests go through startMap, which follows LaunchActivity to the map, waits for ready data
 * and two markers, then advances the main looper a second so that taps are not dropped. The
 * helpers read state straight from the adapter and the provider. They then drive the list and the
 * latest popup menu the way a tap would.
 */
package com.elralix.android.client.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry;
import com.elralix.android.client.app.entity.tracker.ConnectionStatus;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;
import com.elralix.android.client.app.entity.tracker.TrackerLocation;
import com.elralix.android.client.app.storage.PreferenceStorage;
import com.elralix.android.client.app.ui.LaunchActivity;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.android.client.app.ui.other.AccountActivity;
import com.elralix.android.client.app.ui.other.ServiceWebActivity;
import com.elralix.android.client.app.ui.register.TrackerRegisterActivity;
import com.elralix.android.client.app.ui.task.TaskListActivity;
import com.elralix.xgps.client.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.Analytics;
import app.core.ConfigLoadState;
import core.FallbackMapProvider;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The map screen, reached from LaunchActivity with a stored session: trackers on the list and the
 * map, the drawer rows, the state panel, the unread events and event history panes, the service
 * banner, an event opened on the map, and the map coming back to the front.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * The service banner's config comes from the stand-in, not from the fixed host the code names.
     * The dealer's features are kept from an earlier start, so the map is not recreated for them
     * (a recreated map would take up no banner config within 24 h of the last check).
     */
    @Before
    public void asAfterAnEarlierStart() {
        // Points the service config at the server's mobile-migration JSON, so the banner reads its
        // config from run.server.
        run.prefs().putString("service_config_url", run.server.apiUrl() + "/mobile-migration/android_monitor.json").commit();
        // Stores a feature set holding elralix_label before any map starts.
        new PreferenceStorage(run.context()).sessionManager.setPaasFeatures(java.util.Set.of("elralix_label"));
    }

    @Test
    public void trackersLoadOntoTheListAndTheMapAndAnLbsTrackerGetsItsLastGpsPoint() throws Exception {
        MapActivity map = startMap();
        // The list holds three trackers while startMap waits for only two markers, so a listed
        // tracker need not have a marker. These checks cover trackers 1 and 2.
        assertEquals(List.of("Van 1", "Old car", "Truck 2"), labels(map));
        FallbackMapProvider.Marker van = marker(map, 1);
        assertEquals(51.5074, van.getLat(), 1e-9);
        assertEquals("Van 1", van.getLabel());
        // Tracker 2's last GPS point may not be set yet when the map reports ready, so the test
        // settles on it before reading its latitude, 51.5155.
        run.settle(() -> marker(map, 2).getLastGpsPoint() != null);
        assertEquals(51.5155, marker(map, 2).getLastGpsPoint().lat, 1e-9);
    }

    @Test
    public void searchAndTheStatusFilterNarrowTheList() throws Exception {
        MapActivity map = startMap();
        // The drawer is opened and the options menu rebuilt before the search action is looked up
        // by id.
        openDrawer(map);
        map.findViewById(R.id.action_search).performClick();
        run.idle();
        // The SearchView is reached only through the view tree, found by a depth-first walk from
        // the decor view.
        SearchView search = find(map.getWindow().getDecorView(), SearchView.class);
        // The lower-case query "truck" still narrows the list to "Truck 2", so the match does not
        // depend on letter case.
        search.setQuery("truck", false);
        assertEquals(List.of("Truck 2"), labels(map));
        // Clearing the query lets the status filter start from the full list of three.
        search.setQuery("", false);

        shadowOf(map).clickMenuItem(R.id.tracker_filter_action);
        // The filter opens a PopupWindow whose rows carry ConnectionStatus values as view tags, so
        // the idle row is found by its tag.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewWithTag(ConnectionStatus.idle).performClick();
        // With idle picked, "Truck 2" drops out and the other two stay in list order.
        assertEquals(List.of("Van 1", "Old car"), labels(map));
    }

    @Test
    public void theShowTypeMenuHidesOtherTrackersAndFollowCentresTheSelectedOne() throws Exception {
        MapActivity map = startMap();
        select(map, "Truck 2");
        map.findViewById(R.id.trackerTypeButton).performClick();
        // The type button opens a PopupMenu, and pick() calls that menu's listener directly with
        // the chosen item.
        pick(R.id.tracker_show_type_selected);
        // Showing only the selected tracker hides tracker 1's marker and keeps tracker 2's marker
        // visible.
        assertFalse(marker(map, 1).getVisible());
        assertTrue(marker(map, 2).getVisible());

        provider(map).centerOn(new TrackerLocation(51.6, -0.2)); // the map looks elsewhere
        map.findViewById(R.id.trackerTypeButton).performClick();
        // Follow brings the camera back to the selected tracker: the latitude goes from 51.6 back
        // to 51.5155.
        pick(R.id.tracker_follow);
        assertEquals(51.5155, provider(map).getCameraLat(), 1e-9);

        // The camera is moved away again so that the second follow pick can be told apart from a
        // re-centre.
        provider(map).centerOn(new TrackerLocation(51.6, -0.2));
        map.findViewById(R.id.trackerTypeButton).performClick();
        pick(R.id.tracker_follow); // following turned off: the map stays where it looks
        assertEquals(51.6, provider(map).getCameraLat(), 1e-9);
    }

    @Test
    public void statesArePolledAndTheTrackersUpdatedBroadcastReloadsTheList() throws Exception {
        MapActivity map = startMap();
        // Clearing the states makes the next poll visible: the test waits until two states are
        // back.
        map.getAppData().getSourceStates().clear();
        run.settle(() -> map.getAppData().getSourceStates().size() == 2);

        // Renames tracker 1 on the server directly with the session hash, so only a reload can
        // bring "Van One" into the list.
        run.post("tracker/settings/update", "hash", hash(), "trackerId", "1", "label", "Van One");
        // The map is expected to fetch the tracker list again when it receives a local broadcast
        // with this action.
        LocalBroadcastManager.getInstance(map).sendBroadcast(new Intent("com.elralix.android.tracker.trackersUpdated"));
        run.settle(() -> labels(map).contains("Van One"));
    }

    @Test
    public void comingBackToTheFrontPollsAgainAndShowsATrackerRegisteredMeanwhile() throws Exception {
        run.login();
        // The intent LaunchActivity started is used to build the map by hand. This lets the test
        // hold the ActivityController and drive pause, stop and restart.
        Intent open = shadowOf(run.start(LaunchActivity.class, new Intent())).getNextStartedActivity();
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, open).setup();
        MapActivity map = screen.get();
        run.settle(() -> map.getAppData().isReady() && provider(map).getMarkers().size() == 2);
        // The groups are expanded so the flattened list view also counts the child rows checked at
        // the end.
        map.expandAllGroups();
        // Another screen covers the map; a tracker is registered there.
        screen.pause().stop();
        // Polls made so far are counted while the map is stopped. The wait below needs a count
        // above this number.
        int polls = run.server.calls("tracker/get_states");
        // A third tracker is registered in group 1 on the server while the map is not in front.
        run.post("tracker/register_quick", "hash", hash(), "imei", "356938035643809", "label", "Van 3", "groupId", "1");
        // The restart, start and resume steps must lead to both a list reload and a new states
        // poll.
        screen.restart().start().resume();
        run.settle(() -> labels(map).contains("Van 3") && run.server.calls("tracker/get_states") > polls);
        // The drawer's list shows what its adapter holds, the new tracker in its expanded group.
        ExpandableListView list = map.findViewById(R.id.trackerList);
        List<String> shown = new ArrayList<>();
        // Only TrackerInfo items are collected, which skips the group rows mixed into the
        // flattened positions.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof TrackerInfo) shown.add(((TrackerInfo) list.getItemAtPosition(i)).label);
        // The adapter's child labels and the visible child rows must match, in the same order.
        assertEquals(labels(map), shown);
    }

    @Test
    public void theDrawerRowsOpenTheAccountTheTaskListAndTheTrackerRegistration() throws Exception {
        MapActivity map = startMap();
        // The first three positions of the wrapping adapter must open the account, the task list
        // and the registration screens, in that order.
        ListAdapter adapter = ((ExpandableListView) map.findViewById(R.id.trackerList)).getAdapter();
        HeaderViewListAdapter rows = (HeaderViewListAdapter) adapter;
        Class<?>[] screens = {AccountActivity.class, TaskListActivity.class, TrackerRegisterActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Each row view is built fresh with no parent and clicked directly. The next started
            // intent must then name the matching screen.
            View row = rows.getView(i, null, null);
            row.performClick();
            Intent started = shadowOf(map).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void theStatePanelShowsTheSelectedTrackerAndItsStatusDropdown() throws Exception {
        MapActivity map = startMap();
        select(map, "Van 1");
        TextView status = map.findViewById(R.id.viewStatus);
        // The status text is filled in after the selection, so the test waits until it reads "On
        // duty".
        run.settle(() -> "On duty".contentEquals(status.getText()));
        assertEquals(View.VISIBLE, map.findViewById(R.id.trackerStatePanel).getVisibility());
        assertEquals("Van 1", ((TextView) map.findViewById(R.id.trackerLabelText)).getText().toString());
        // Selecting "Van 1" centres the camera on its latitude, 51.5074.
        assertEquals(51.5074, provider(map).getCameraLat(), 1e-9);

        status.performClick();
        // Clicking the status opens a PopupWindow whose statusText repeats the current status.
        PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("On duty", ((TextView) dropdown.getContentView().findViewById(R.id.statusText)).getText().toString());
    }

    @Test
    public void theUnreadEventsPaneListsTheUnreadEventsUnderItsBadge() throws Exception {
        MapActivity map = startMap();
        run.settle(() -> map.getAppData().getMode() == 2);
        // The count is drawn over the action's icon.
        ActionMenuItemView action = map.findViewById(R.id.unread_events_action);
        // A LayerDrawable icon means the unread count was drawn as a layer over the action's own
        // icon.
        assertTrue(action.getItemData().getIcon() instanceof LayerDrawable);
        shadowOf(map).clickMenuItem(R.id.unread_events_action);
        android.widget.ListView list = map.findViewById(R.id.unreadEventsList);
        // Waits for two unread entries; the one listed first has id 1002.
        run.settle(() -> list.getAdapter().getCount() == 2);
        assertEquals(1002L, ((TrackerHistoryEntry) list.getAdapter().getItem(0)).id);
    }

    @Test
    public void theEventHistoryOfTheSelectedTrackerListsTheChosenPeriod() throws Exception {
        MapActivity map = startMap();
        select(map, "Van 1");
        shadowOf(map).clickMenuItem(R.id.tracker_event_history_action);
        ((RadioButton) map.findViewById(R.id.periodWeek)).setChecked(true);
        // The week period is checked before the list button is pressed, so the request is made for
        // that period.
        map.findViewById(R.id.eventHistoryListButton).performClick();
        StickyListHeadersListView list = map.findViewById(R.id.eventHistoryList);
        run.settle(() -> list.getAdapter().getCount() == 2);

        // The first entry sits just after the sticky list's headers, so its position is the header
        // count. Clicking it moves the camera to the event's latitude, 51.5072.
        list.getWrappedList().performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(51.5072, provider(map).getCameraLat(), 1e-9);

        // Asked for again, the list arrives even when an entry is tapped while it loads.
        Object shown = list.getAdapter().getItem(0);
        // Comparing with != checks object identity, so a replaced first item is detected even if
        // it equals the old one in content.
        map.findViewById(R.id.eventHistoryListButton).performClick();
        list.getWrappedList().performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        run.settle(() -> list.getAdapter().getItem(0) != shown);
    }

    @Test
    public void theServiceBannerShowsFromItsConfigAndOpensTheServicePage() throws Exception {
        // The app's in-memory "checked within 24 h" mark and download flag outlive a test in this
        // JVM; a fresh process starts without them.
        java.lang.reflect.Field times = Analytics.class.getDeclaredField("times");
        // Analytics keeps a static times map. Removing its SERVICE_CONFIG_CHECK key clears the
        // last-check mark, so the banner config is fetched again.
        times.setAccessible(true);
        ((java.util.Map<?, ?>) times.get(null)).remove("SERVICE_CONFIG_CHECK");
        // Resets the static loading flag, so the config load is not taken as already under way.
        ConfigLoadState.setLoading(false);
        MapActivity map = startMap();
        View banner = map.findViewById(R.id.serviceButton);
        // The banner turns visible only after its config arrives, so the test settles on its
        // visibility before clicking it.
        run.settle(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        ServiceWebActivity page = run.next(map, ServiceWebActivity.class);
        // The service page's address is the server root, which is the API address without /api-v2,
        // followed by /service.
        String root = run.server.apiUrl().replace("/api-v2", "");
        assertEquals(root + "/service", shadowOf((android.webkit.WebView) find(page.getWindow().getDecorView(),
                android.webkit.WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void anEventOpenedOnTheMapSelectsItsTrackerAndShowsItsPlace() throws Exception {
        run.login();
        // As the events card and the push notification open it.
        Intent open = new Intent(run.context(), MapActivity.class).putExtra("history_entry", EVENT);
        // Starts MapActivity directly with the event JSON as history_entry, without going through
        // LaunchActivity.
        run.start(MapActivity.class, open);
        // The screen is recreated once the account's features are first known, so the current one is read.
        run.settle(() -> "Truck 2".contentEquals(((TextView) run.<MapActivity>current().findViewById(R.id.trackerLabelText)).getText()));
        MapActivity map = run.current();
        // The camera is centred on the latitude from the event's own location in the JSON, 51.52.
        assertEquals(51.52, provider(map).getCameraLat(), 1e-9);
        assertEquals(View.VISIBLE, map.findViewById(R.id.trackerStatePanel).getVisibility());
    }

    /**
     * An unread outzone event for tracker 2 that includes a location. PushTest sends the same JSON
     * in a push message.
     */
    static final String EVENT = "{\"id\":2001,\"event\":\"outzone\",\"message\":\"Truck 2 left zone Bank\","
            + "\"is_read\":false,\"time\":\"2024-05-01T10:00:00Z\",\"trackerId\":2,"
            + "\"location\":{\"lat\":51.52,\"lng\":-0.1,\"address\":\"City Road, London\"}}";

    // ---- the way there and what the screen shows ----

    private MapActivity startMap() throws Exception {
        // A stored session makes LaunchActivity go on to the map rather than to a set-up screen.
        run.login();
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        run.next(launch, MapActivity.class);
        // run.current() is read on every check instead of holding one reference, so a replaced map
        // instance is followed.
        run.settle(() -> run.<MapActivity>current().getAppData().isReady()
                && provider(run.current()).getMarkers().size() == 2);
        // A moment passes before the user taps: the clock starts near 0 here, and the map's buttons
        // drop a tap within 500 ms of the last one (taken as 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return run.current();
    }

    private String hash() {
        // Returns the session hash from the default shared preferences, or an empty string if none
        // is stored. The direct server posts need it.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(run.context()).getString("sessionHash", "");
    }

    private static FallbackMapProvider provider(MapActivity map) {
        // The cast throws ClassCastException if the map uses any provider other than
        // FallbackMapProvider.
        return (FallbackMapProvider) map.getMapProvider();
    }

    private static FallbackMapProvider.Marker marker(MapActivity map, int trackerId) {
        // Returns the first marker with that tracker id. A missing marker fails the test with an
        // AssertionError instead of returning null.
        for (FallbackMapProvider.Marker m : provider(map).getMarkers()) if (m.getTrackerId() == trackerId) return m;
        throw new AssertionError("no marker for tracker " + trackerId);
    }

    /** The labels the tracker list shows, group by group. */
    private static List<String> labels(MapActivity map) {
        List<String> labels = new ArrayList<>();
        // The adapter is asked again for every group and child, so the labels reflect what it
        // holds at the moment of the call, group order first.
        for (int g = 0; g < map.getTrackerListAdapter().getGroupCount(); g++)
            for (int c = 0; c < map.getTrackerListAdapter().getChildrenCount(g); c++)
                labels.add(map.getTrackerListAdapter().getChild(g, c).label);
        return labels;
    }

    /** Picks the tracker in the drawer's list, as a tap on its row does. */
    private void select(MapActivity map, String label) {
        ExpandableListView list = map.findViewById(R.id.trackerList);
        for (int g = 0; g < map.getTrackerListAdapter().getGroupCount(); g++) {
            // Each group is expanded before its children are checked, so the chosen child has a
            // flat position in the list view.
            list.expandGroup(g);
            for (int c = 0; c < map.getTrackerListAdapter().getChildrenCount(g); c++) {
                TrackerInfo t = map.getTrackerListAdapter().getChild(g, c);
                if (label.equals(t.label)) {
                    // The group and child indices become a packed position and then the flat
                    // position that performItemClick expects, with the tracker id as the row id.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(null, flat, t.id);
                    // Lets the main looper run the selection's follow-up work before returning.
                    run.idle();
                    return;
                }
            }
        }
        // Reached only when no child in any group has the given label.
        throw new AssertionError("no tracker " + label);
    }

    /** Picks the item of the popup menu shown last. */
    private void pick(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly instead of a simulated touch, and the looper is then
        // idled so its effects land.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        run.idle();
    }

    private void openDrawer(MapActivity map) {
        ((DrawerLayout) map.findViewById(R.id.drawerLayout)).openDrawer(android.view.Gravity.START, false);
        // The options menu is rebuilt after the drawer opens, before the caller looks for the
        // search action.
        map.invalidateOptionsMenu();
        run.idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A depth-first search: the view itself first, then each child in order. The first match
        // wins, and null is returned when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
