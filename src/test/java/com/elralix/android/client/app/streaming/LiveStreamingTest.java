/*
 * Drives the live-video flow from the map screen under Robolectric, with AppRun handling login,
 * activity starts, condition waits and counts of requests the server received. liveButtonShown
 * inflates the map's options menu into a detached menu and reads the live item's visibility. open
 * clicks that item and waits for the loading view to go away. chooseCamera calls the spinner's
 * selection listener directly. The test then checks the playlist the player loads, one create
 * request on choosing a camera, one delete request on leaving, and the retry text once the tracker
 * has been deleted on the server.
 */
package com.elralix.android.client.app.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.ui.LaunchActivity;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.android.client.app.ui.streaming.LiveStreamingActivity;
import com.elralix.xgps.client.app.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera tracker's live video asks the stand-in to start, plays the playlist that it
 * names, leaving asks it to stop, a start error shows the retry text; a tracker without live video has
 * no button.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamingTest {

    /**
     * A JUnit rule, so AppRun wraps each test method and the test gets a fresh run every time.
     */
    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theChosenCameraPlaysTheServedPlaylistUntilLeft() throws Exception {
        // The session hash from login is kept so the test can later delete tracker 1 by posting to
        // the API directly.
        String hash = run.login();
        run.next(run.start(LaunchActivity.class, new Intent()), MapActivity.class);
        run.settle(() -> run.<MapActivity>current().getAppData().isReady());
        MapActivity map = run.current();
        // Selecting tracker 2 and then tracker 1 on the same map covers both outcomes: the live
        // item hidden, then shown.
        run.selectTracker(map, 2);
        assertFalse(liveButtonShown(map));
        run.selectTracker(map, 1);
        assertTrue(liveButtonShown(map));

        LiveStreamingActivity live = open(map);
        TextView prompt = live.findViewById(R.id.liveInfo);
        assertTrue(prompt.isShown());
        assertEquals(live.getString(R.string.cameraSelect), prompt.getText().toString());
        chooseCamera(live, "front");
        StyledPlayerView playerView = live.findViewById(R.id.playerView);
        // The player is attached some time after the camera choice, so the test waits for it
        // instead of reading it at once.
        run.settle(() -> playerView.getPlayer() != null);
        Player player = playerView.getPlayer();
        String link = player.getCurrentMediaItem().localConfiguration.uri.toString();
        // The media item's URI must equal the server's API base followed by
        // /video/1/playlist.m3u8, and exactly one create request must have been made by this
        // point.
        assertEquals(run.server.apiUrl() + "/video/1/playlist.m3u8", link);
        assertEquals(1, run.server.calls("tracker/multimedia/video/live_stream/create"));

        // Leaving through back must end the stream, which is counted as exactly one delete request
        // once the activity reports finishing.
        live.onBackPressed();
        run.settle(live::isFinishing);
        assertEquals(1, run.server.calls("tracker/multimedia/video/live_stream/delete"));

        live = open(map);
        // Tracker 1 is deleted on the server after the screen has opened, so the next camera
        // choice cannot start a stream and the info text must become the load-error retry message.
        run.post("tracker/delete", "hash", hash, "trackerId", "1");
        chooseCamera(live, "cabin");
        TextView info = live.findViewById(R.id.liveInfo);
        run.settle(() -> info.getText().toString().equals(run.context().getString(R.string.error_load_try_again)));
    }

    /**
     * The PopupMenu only supplies an empty Menu. It is anchored to tracksList but never shown, and
     * onPrepareOptionsMenu decides the item's visibility.
     */
    private boolean liveButtonShown(MapActivity map) {
        Menu menu = new PopupMenu(map, map.findViewById(R.id.tracksList)).getMenu();
        map.getMenuInflater().inflate(R.menu.main, menu);
        map.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.live_streaming_button).isVisible();
    }


    private LiveStreamingActivity open(MapActivity map) {
        shadowOf(map).clickMenuItem(R.id.live_streaming_button);
        LiveStreamingActivity live = run.next(map, LiveStreamingActivity.class);
        // The loading view reaching GONE is the sign that the screen is ready for a camera choice.
        run.settle(() -> live.findViewById(R.id.loading).getVisibility() == View.GONE);
        return live;
    }

    private void chooseCamera(LiveStreamingActivity live, String camera) {
        Spinner spinner = find(live.getWindow().getDecorView(), Spinner.class);
        // Starts at index 1, so position 0 is never chosen. Every later entry equal to the camera
        // name triggers the listener, with the position also passed as the id.
        for (int i = 1; i < spinner.getCount(); i++) {
            if (camera.equals(spinner.getAdapter().getItem(i))) {
                // The listener is called directly with a null view, so the spinner's own selected
                // position is left unchanged and only the activity's response is exercised.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
            }
        }
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, the root included, or
     * null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            T found = find(group.getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
