/*
 * Covers the route details screen and the checkpoint screen it opens. One test edits an existing
 * route's first checkpoint; the other builds a new route and adds checkpoints by address search.
 * Robolectric does not pass a finished activity's result back to the one that started it, so each
 * checkpoint save is handed to the route screen with receiveResult, using code 1001, and the
 * looper is idled. Only after that is the route saved. Each save is confirmed by polling the
 * server until the change shows.
 */
package com.elralix.android.client.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.ui.task.CheckpointDetailsActivity;
import com.elralix.android.client.app.ui.task.RouteDetailsActivity;
import com.elralix.android.client.app.ui.task.TaskListActivity;
import com.elralix.xgps.client.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.core.ViewIds;
import app.core.ViewIds2;

/** A route opened with its checkpoints, one checkpoint edited, the route saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteDetailsTest {

    @Rule
    public AppRun run = new AppRun();
    private final TaskScreens screens = new TaskScreens(run);

    @Test
    public void checkpointEditedAndRouteSaved() throws Exception {
        TaskListActivity list = screens.openList(true);
        TaskScreens.open(list, "Morning round");
        RouteDetailsActivity route = run.next(list, RouteDetailsActivity.class);
        RecyclerView points = route.findViewById(ViewIds.IDListSelectAssetCheckpoint);
        // Waiting for exactly two items ensures the route's checkpoints are bound before layout; a
        // partly filled adapter would leave child 0 missing or wrong.
        run.waitUntil(() -> points.getAdapter() != null && points.getAdapter().getItemCount() == 2);
        run.picture(route, "route");
        // The layout pass creates the checkpoint rows, so getChildAt(0) returns a view instead of
        // null.
        TaskScreens.layOut(route);
        points.getChildAt(0).performClick();

        CheckpointDetailsActivity checkpoint = run.next(route, CheckpointDetailsActivity.class);
        // The checkpoint form fills asynchronously; field() would throw if it ran before the form
        // had rows.
        run.waitUntil(() -> { RecyclerView f = checkpoint.findViewById(ViewIds2.recyclerView);
            return f.getAdapter() != null && f.getAdapter().getItemCount() > 0; });
        ((EditText) TaskScreens.field(checkpoint, checkpoint.getString(R.string.fieldTaskNameLabel))
                .findViewById(ViewIds2.fieldValue)).setText("Shop A2");
        checkpoint.findViewById(R.id.fabSave).performClick();
        assertTrue(checkpoint.isFinishing());
        // 1001 is the code the checkpoint screen must set on save. The route screen only learns of
        // the edit when this result is handed to it.
        assertEquals(1001, shadowOf(checkpoint).getResultCode());
        shadowOf(route).receiveResult(checkpoint.getIntent(), 1001, shadowOf(checkpoint).getResultIntent());
        // Idling runs the queued main-thread work, so the edited checkpoint is applied before the
        // save button is pressed.
        run.idle();

        route.findViewById(ViewIds.IDButtonSaveTask).performClick();
        // The first wait confirms an update request was sent. The second polls the checkpoint list
        // until the new label is stored, and any exception from the post is treated as not yet.
        run.waitUntil(() -> run.server.calls("task/route/update") > 0);
        run.waitUntil(() -> { try { return run.post("task/checkpoint/list", "hash", screens.hash,
                "checkpointIds", "[21,22]").contains("\"label\":\"Shop A2\""); } catch (Exception e) { return false; } });
    }

    @Test
    public void newRouteWithCheckpointCreated() throws Exception {
        TaskListActivity list = screens.openList(true);
        // fabAdd opens the add choices, and fabAddRoute then starts a blank route screen.
        list.findViewById(ViewIds2.fabAdd).performClick();
        list.findViewById(ViewIds2.fabAddRoute).performClick();
        RouteDetailsActivity route = run.next(list, RouteDetailsActivity.class);
        run.waitUntil(() -> { RecyclerView f = route.findViewById(ViewIds2.recyclerView);
            return f.getAdapter() != null && f.getAdapter().getItemCount() > 0; });
        ((EditText) TaskScreens.field(route, route.getString(R.string.fieldTaskNameLabel))
                .findViewById(ViewIds2.fieldValue)).setText("Evening round");
        RecyclerView points = route.findViewById(ViewIds.IDListSelectAssetCheckpoint);
        assertEquals(2, points.getAdapter().getItemCount()); // a new route starts with two blank checkpoints
        // The empty view starts the checkpoint screen for a new checkpoint, which placeCheckpoint
        // completes as Bank.
        route.findViewById(ViewIds.IDEmptyView).performClick();
        placeCheckpoint(route, "Bank");
        for (int i = 0; i < 2; i++) {
            // Calling the activity's handler directly opens the checkpoint screen for positions 0
            // and 1 without laying out and tapping rows.
            route.onItemClick(points, i); // what a tap on the checkpoint row calls
            placeCheckpoint(route, i == 0 ? "Camden" : "Tower");
        }
        // After one added checkpoint and two row edits, the list must hold three checkpoints.
        assertEquals(3, points.getAdapter().getItemCount());

        route.findViewById(ViewIds.IDButtonSaveTask).performClick();
        run.waitUntil(() -> run.server.calls("task/route/create") > 0);
        run.waitUntil(() -> { try { return screens.serverLabels("task/route/list").contains("Evening round"); }
            catch (Exception e) { return false; } });
    }

    /** On the checkpoint screen the route opened: picks the first address found for the query, saves, hands the list back. */
    private void placeCheckpoint(RouteDetailsActivity route, String query) throws Exception {
        // Picks up the activity the route screen just started, so this must be called right after
        // the action that opened it.
        CheckpointDetailsActivity checkpoint = run.next(route, CheckpointDetailsActivity.class);
        run.waitUntil(() -> { RecyclerView f = checkpoint.findViewById(ViewIds2.recyclerView);
            return f.getAdapter() != null && f.getAdapter().getItemCount() > 0; });
        android.widget.AutoCompleteTextView address = checkpoint.findViewById(R.id.address);
        address.setText(query);
        // Address suggestions arrive asynchronously, so the test waits until the adapter has at
        // least one.
        run.settle(() -> address.getAdapter().getCount() > 0);
        // A detached ListView carries the suggestion adapter, so position 0 given to the click
        // listener resolves to the first suggestion without showing the dropdown.
        android.widget.ListView suggestions = new android.widget.ListView(checkpoint);
        suggestions.setAdapter(address.getAdapter());
        address.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        checkpoint.findViewById(R.id.fabSave).performClick();
        assertEquals(1001, shadowOf(checkpoint).getResultCode());
        shadowOf(route).receiveResult(checkpoint.getIntent(), 1001, shadowOf(checkpoint).getResultIntent());
        run.idle();
    }
}
