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

/** Jobs 38 and 39: a route opened with its checkpoints, one checkpoint edited, the route saved. */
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
        run.waitUntil(() -> points.getAdapter() != null && points.getAdapter().getItemCount() == 2);
        run.picture(route, "route");
        TaskScreens.layOut(route);
        points.getChildAt(0).performClick();

        CheckpointDetailsActivity checkpoint = run.next(route, CheckpointDetailsActivity.class);
        run.waitUntil(() -> { RecyclerView f = checkpoint.findViewById(ViewIds2.recyclerView);
            return f.getAdapter() != null && f.getAdapter().getItemCount() > 0; });
        ((EditText) TaskScreens.field(checkpoint, checkpoint.getString(R.string.fieldTaskNameLabel))
                .findViewById(ViewIds2.fieldValue)).setText("Shop A2");
        checkpoint.findViewById(R.id.fabSave).performClick();
        assertTrue(checkpoint.isFinishing());
        assertEquals(1001, shadowOf(checkpoint).getResultCode());
        shadowOf(route).receiveResult(checkpoint.getIntent(), 1001, shadowOf(checkpoint).getResultIntent());
        run.idle();

        route.findViewById(ViewIds.IDButtonSaveTask).performClick();
        run.waitUntil(() -> run.server.calls("task/route/update") > 0);
        run.waitUntil(() -> { try { return run.post("task/checkpoint/list", "hash", screens.hash,
                "checkpointIds", "[21,22]").contains("\"label\":\"Shop A2\""); } catch (Exception e) { return false; } });
    }
}
