/*
 * Robolectric tests of the tracks feature. Two of them drive MapActivity through the tracker's
 * tracks pane, whose requests reach the server that run.server records; the other two parse
 * TrackListResponse JSON directly with no activity. Each UI test first calls startMap to reach a
 * ready map. It then selects a tracker, opens the tracks menu action, checks the week period,
 * presses the list button and waits for the ViewFlipper to change page before reading results.
 */
package com.elralix.android.client.app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.api.track.TrackListResponse;
import com.elralix.android.client.app.entity.track.ClusterTrackInfo;
import com.elralix.android.client.app.entity.track.TrackInfo;
import com.elralix.android.client.app.entity.tracker.TrackPoint;
import com.elralix.android.client.app.storage.PreferenceStorage;
import com.elralix.android.client.app.ui.LaunchActivity;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.xgps.client.app.R;

import com.google.android.gms.maps.model.LatLngBounds;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.JsonHelper;
import app.core.TrackerStore;
import app.core.TracksTotalHeader;
import core.FallbackMapProvider;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Tracks for a period: the tracker's tracks listed, and a chosen one drawn on the map. */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {

    /**
     * JUnit builds a new TracksTest for each test method, so every test gets its own AppRun.
     */
    @Rule
    public AppRun run = new AppRun();

    /** The dealer's features are kept from an earlier start, so the map is not recreated for them. */
    @Before
    public void asAfterAnEarlierStart() {
        // JUnit applies the AppRun rule around this @Before method, so run.context() is already
        // usable here, before any test logs in.
        new PreferenceStorage(run.context()).sessionManager.setPaasFeatures(java.util.Set.of("elralix_label"));
    }

    @Test
    public void theTracksOfThePeriodAreListedAndAChosenOneIsDrawnWithItsPoints() throws Exception {
        MapActivity map = startMap();
        run.selectTracker(map, 1);
        shadowOf(map).clickMenuItem(R.id.tracker_tracks_action);
        ((RadioButton) map.findViewById(R.id.periodWeek)).setChecked(true);
        map.findViewById(R.id.tracksListButton).performClick();
        ViewFlipper container = map.findViewById(R.id.tracksContainer);
        // Clicks only start the work; settle keeps going until the flipper shows its third child
        // (index 2), the page the list is read from.
        run.settle(() -> container.getDisplayedChild() == 2);
        StickyListHeadersListView list = map.findViewById(R.id.tracksList);
        // Two tracks fall in the week, and the adapter puts track 501 first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(501, (int) ((TrackInfo) list.getAdapter().getItem(0)).getTrackId());

        ListView rows = list.getWrappedList();
        // Positions in the wrapped ListView count header views too, such as the totals header.
        // Adding 1 past them picks the second track row, not the first.
        int position = list.getHeaderViewsCount() + 1;
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
        // The cast expects the activity to run on FallbackMapProvider, whose getTracks lists the
        // tracks drawn so far. The wait below ends once exactly one track is drawn.
        FallbackMapProvider provider = (FallbackMapProvider) map.getMapProvider();
        run.settle(() -> provider.getTracks().size() == 1);
        List<TrackPoint> points = provider.getTracks().get(0).getPoints();
        assertEquals(4, points.size()); // track 502, from the depot to Tower Hill
        // The first point's latitude and the last point's longitude must match to within 1e-9.
        assertEquals(51.507, points.get(0).lat, 1e-9);
        assertEquals(-0.076, points.get(3).lng, 1e-9);
    }

    /** The header sums the tracks' count and time, and the distance of the lasting tracks only. */
    @Test
    public void theTotalsHeaderCountsEveryTrackTypeAndSumsTheirTimeAndDistance() throws Exception {
        // The durations add up as 10:00–12:30 = 2 h 30, then the single report with no endDate =
        // 0, then 14:00–15:15 = 1 h 15, for 3 h 45 in total. Only the regular entry carries a
        // length, so 10.5 km is the whole distance.
        TrackListResponse response = JsonHelper.mapper.readValue("{\"list\":["
                + "{\"type\":\"regular\",\"id\":1,\"startDate\":\"2024-05-01T10:00:00Z\",\"endDate\":\"2024-05-01T12:30:00Z\",\"length\":10.5},"
                + "{\"type\":\"single_report\",\"id\":2,\"startDate\":\"2024-05-01T13:00:00Z\"},"
                + "{\"type\":\"cluster\",\"startDate\":\"2024-05-01T14:00:00Z\",\"endDate\":\"2024-05-01T15:15:00Z\",\"points\":[]}"
                + "],\"limitExceeded\":false}", TrackListResponse.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the header is built, so views made from this activity get the
        // app's styles.
        activity.setTheme(R.style.AppTheme);
        // The header gets its own mutable copy of the parsed list.
        TracksTotalHeader header = new TracksTotalHeader(activity, new ArrayList<>(response.list), new TrackerStore());
        View[] added = new View[1];
        // The anonymous subclass only records the view passed to addHeaderView. This lets the test
        // read the header without laying out a real list.
        header.attachTo(new StickyListHeadersListView(activity) {
            @Override
            public void addHeaderView(View v) {
                added[0] = v;
            }
        });
        View view = added[0];
        assertEquals("3 tracks", text(view, R.id.totalTracks));
        assertEquals("3 h 45 min", text(view, R.id.totalDuration));
        assertEquals("10.5 km", text(view, R.id.totalDistance)); // the regular track only
    }

    /** A merged track has no id and spans start to end, a single report ends where it starts, a cluster spans its points. */
    @Test
    public void mergedAndClusteredTracksKeepTheirSpanTheirPointsAndTheirType() throws Exception {
        // Merged, regular and cluster entries share this span: 10:00 to 12:00 with length 3.5.
        String span = "\"startDate\":\"2024-05-01T10:00:00Z\",\"endDate\":\"2024-05-01T12:00:00Z\",\"length\":3.5";
        List<TrackInfo> list = JsonHelper.mapper.readValue("{\"list\":["
                + "{\"type\":\"merged\"," + span + "},{\"type\":\"regular\",\"id\":7," + span + "},"
                + "{\"type\":\"single_report\",\"id\":8,\"startDate\":\"2024-05-01T13:00:00Z\"},"
                + "{\"type\":\"cluster\"," + span + ",\"gsmLbs\":true,\"points\":[{\"lat\":51.5,\"lng\":-0.2},{\"lat\":51.6,\"lng\":-0.1}]}"
                + "],\"limitExceeded\":false}", TrackListResponse.class).list;
        TrackInfo merged = list.get(0), regular = list.get(1), single = list.get(2);
        assertNull(merged.getTrackId()); // track/read is then asked for the span, not for an id
        assertEquals(7, (int) regular.getTrackId());
        // The merged entry's end comes from its endDate, 12:00 UTC, compared in epoch
        // milliseconds.
        assertEquals(DateTime.parse("2024-05-01T12:00:00Z").getMillis(), merged.getEndDate().getMillis());
        // With no endDate in the JSON, the single report's end equals its start.
        assertEquals(single.startDate, single.getEndDate());
        assertNotEquals(merged, regular); // the same fields, another type
        // The bounds come from the cluster's two points. The southwest latitude is the smaller
        // one, 51.5, and the northeast longitude is the larger one, −0.1.
        LatLngBounds bounds = ((ClusterTrackInfo) list.get(3)).getBounds();
        assertEquals(51.5, bounds.southwest.latitude, 1e-9);
        assertEquals(-0.1, bounds.northeast.longitude, 1e-9);
    }

    /** The pane's checkboxes store their settings, and the next track/list request is sent with them. */
    @Test
    public void theTrackCheckboxesStoreTheirSettingsForTheNextListRequest() throws Exception {
        MapActivity map = startMap();
        run.selectTracker(map, 1);
        shadowOf(map).clickMenuItem(R.id.tracker_tracks_action);
        // One click on each box toggles it. The assertion below expects all four stored settings
        // to be off afterwards.
        for (int id : new int[]{R.id.splitTracksCheckBox, R.id.lbsCheckBox, R.id.labelsCheckBox, R.id.filterCheckBox}) {
            map.findViewById(id).performClick();
        }
        PreferenceStorage prefs = new PreferenceStorage(run.context());
        assertFalse(prefs.isTrackSettingsSplit() || prefs.isTrackSettingsLbs() || prefs.isLabelsEnabled()
                || prefs.isTrackSettingsFilter());
        ((RadioButton) map.findViewById(R.id.periodWeek)).setChecked(true);
        map.findViewById(R.id.tracksListButton).performClick();
        ViewFlipper container = map.findViewById(R.id.tracksContainer);
        run.settle(() -> container.getDisplayedChild() == 2);
        // lastForm gives the form fields of the most recent track/list request. Each of the four
        // flags must arrive as the string "false".
        java.util.Map<String, String> sent = run.server.lastForm("track/list");
        for (String flag : new String[]{"filter", "split", "includeGsmLbs", "clusterSingleReports"}) assertEquals(flag, "false", sent.get(flag));
    }

    /**
     * The view's text is read as a plain String so it can be compared with assertEquals.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Logs in, starts LaunchActivity and follows it to MapActivity. It then waits until the app
     * data is ready and the fallback map shows two markers, and returns the activity that is then
     * current.
     */
    private MapActivity startMap() throws Exception {
        run.login();
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        run.next(launch, MapActivity.class);
        run.settle(() -> run.<MapActivity>current().getAppData().isReady()
                && ((FallbackMapProvider) run.<MapActivity>current().getMapProvider()).getMarkers().size() == 2);
        // Advances the main looper's clock by one second, running work posted with delays up to
        // then, before the test starts clicking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return run.current();
    }

}
