/*
 * Reassigns entries from the task list's row menu through SelectEmployeeActivity, then reads the
 * server's copy to confirm the result. Each test opens the list with TaskScreens, taps a row's
 * menu button and picks the reassign item. It then taps an employee row and presses save, waits
 * for the select screen to finish, and only then queries task/read, task/route/read or
 * task/checkpoint/list. Rows are found among laid-out children, so each screen is laid out before
 * any row is looked up or clicked.
 */
package com.elralix.android.client.app.task;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.ui.task.SelectEmployeeActivity;
import com.elralix.android.client.app.ui.task.TaskListActivity;
import com.elralix.xgps.client.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.core.ViewIds;

/** A task or route (re)assigned from the list's row menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssignTest {

    @Rule
    public AppRun run = new AppRun();
    /**
     * Field initializers run in declaration order, so the rule's AppRun already exists when
     * TaskScreens receives it.
     */
    private final TaskScreens screens = new TaskScreens(run);

    @Test
    public void taskAssignedToTheChosenTracker() throws Exception {
        TaskListActivity list = screens.openList(false);
        TaskScreens.row(list, "Pick up keys").findViewById(ViewIds.menuButton).performClick();
        TaskScreens.clickPopupItem(list.getString(R.string.reassign));
        SelectEmployeeActivity select = run.next(list, SelectEmployeeActivity.class);
        RecyclerView rows = select.findViewById(app.core.ViewIds2.recyclerView);
        // Needs more than one row and a non-empty set of source states before layout, so the
        // tracker rows exist and have their data when they are drawn.
        run.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1
                && !select.getAppData().getSourceStates().isEmpty());
        // Measuring and laying out the window makes the RecyclerView create its child views.
        // Without this, rowShowing could find no children.
        TaskScreens.layOut(select);
        run.picture(select, "select-employee");
        rowShowing(rows, "Truck 2").performClick();
        shadowOf(select).clickMenuItem(R.id.save_new_employee);
        run.waitUntil(select::isFinishing);
        // The check matches raw JSON text, so the trailing comma keeps a trackerId such as 20 from
        // matching 2.
        assertTrue(screens.serverEntry("task/read", "taskId", 11).contains("\"trackerId\":2,"));
    }

    /**
     * Scans only the attached children, so the row must already be laid out. Throws rather than
     * returning null so a missing row fails with its label.
     */
    private static android.view.View rowShowing(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView label = rows.getChildAt(i).findViewById(R.id.labelText);
            if (label != null && text.contentEquals(label.getText())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void routeAndItsCheckpointsUnassigned() throws Exception {
        TaskListActivity list = screens.openList(false);
        TaskScreens.row(list, "Morning round").findViewById(ViewIds.menuButton).performClick();
        TaskScreens.clickPopupItem(list.getString(R.string.reassign));
        SelectEmployeeActivity select = run.next(list, SelectEmployeeActivity.class);
        RecyclerView rows = select.findViewById(app.core.ViewIds2.recyclerView);
        run.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
        TaskScreens.layOut(select);
        // Row 0 is taken as the unassigned choice, and the server should then store a null
        // trackerId.
        rows.getChildAt(0).performClick(); // unassigned
        shadowOf(select).clickMenuItem(R.id.save_new_employee);
        run.waitUntil(select::isFinishing);
        assertTrue(screens.serverEntry("task/route/read", "routeId", 20).contains("\"trackerId\":null"));
        // Unassigning the route must also clear the tracker on checkpoint 22, which is checked
        // through a direct list call with a JSON id array.
        assertTrue(run.post("task/checkpoint/list", "hash", screens.hash, "checkpointIds", "[22]").contains("\"trackerId\":null"));
    }
}
