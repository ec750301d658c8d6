/*
 * Checks the task list screen: rows for today, deleting through the row menu, sorting by tracker,
 * the finished and unfinished filters, search, the period spinner and pull-to-refresh. Most
 * comparisons use shown(), which sorts labels so they ignore row order; shownInOrder() is used
 * where order is the point. Tests that need data outside today create tasks by posting to
 * task/create first, then drive the screen and wait for the list to change.
 */
package com.elralix.android.client.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.appcompat.widget.SearchView;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.ui.task.TaskListActivity;
import com.elralix.xgps.client.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The task and route list, its row menu (delete) and search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskListTest {

    @Rule
    public AppRun run = new AppRun();
    private final TaskScreens screens = new TaskScreens(run);
    /**
     * A JSON fragment with a trailing comma, placed between the label and the from/to fields of
     * the tasks posted below, giving each a 50 radius.
     */
    private static final String STRAND = "\"location\":{\"radius\":50,\"address\":\"Strand, London\",\"lat\":51.509,\"lng\":-0.12},";

    @Test
    public void listsTodaysTasksAndRoutesAndDeletesOne() throws Exception {
        TaskListActivity list = screens.openList(true);
        run.picture(list, "task-list");
        // Today's list holds two tasks and one route, compared after sorting.
        assertEquals(List.of("Deliver parcel", "Morning round", "Pick up keys"), TaskScreens.shown(list));

        TaskScreens.row(list, "Deliver parcel").findViewById(app.core.ViewIds.menuButton).performClick();
        TaskScreens.clickPopupItem(list.getString(R.string.delete));
        // Confirming the dialog sends the delete. The wait then polls until the row has left the
        // adapter.
        TaskScreens.confirm();
        run.waitUntil(() -> !TaskScreens.shown(list).contains("Deliver parcel"));
        assertEquals(List.of("Morning round", "Pick up keys"), TaskScreens.shown(list));
        // task/list returns tasks only, so after the delete it holds Pick up keys and not the
        // route Morning round.
        assertEquals(List.of("Pick up keys"), screens.serverLabels("task/list"));
    }

    @Test
    public void rowsSortedByTrackerThenFilteredAndSearched() throws Exception {
        TaskListActivity list = screens.openList(false);
        // Adapter order, with rows under their tracker groups, puts Pick up keys before Morning
        // round before Deliver parcel.
        assertEquals(List.of("Pick up keys", "Morning round", "Deliver parcel"), TaskScreens.shownInOrder(list));

        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1)); // the button ignores quick repeats
        list.findViewById(app.core.ViewIds2.filterButton).performClick();
        TaskScreens.clickPopupItem(list.getString(R.string.task_filter_finished));
        // None of today's three entries counts as finished, so the finished filter empties the
        // list and the unfinished filter brings all three back.
        assertEquals(List.of(), TaskScreens.shown(list));
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1)); // the button ignores quick repeats
        list.findViewById(app.core.ViewIds2.filterButton).performClick();
        TaskScreens.clickPopupItem(list.getString(R.string.task_filter_unfinished));
        assertEquals(3, TaskScreens.shown(list).size());

        TaskScreens.layOut(list);
        list.findViewById(R.id.action_search).performClick();
        TaskScreens.layOut(list);
        SearchView search = TaskScreens.find(list.getWindow().getDecorView(), SearchView.class);
        // Filtering on the query may happen after setQuery returns, so the test polls until
        // exactly one row remains, which must be Deliver parcel.
        search.setQuery("bank", false);
        run.waitUntil(() -> TaskScreens.shown(list).size() == 1);
        assertEquals(List.of("Deliver parcel"), TaskScreens.shown(list));
    }

    @Test
    public void periodSpinnerReloadsForThatPeriod() throws Exception {
        TaskListActivity list = screens.openList(false);
        // A task three days ahead falls outside the default period, so it is absent until the
        // period changes.
        run.post("task/create", "hash", screens.hash, "task", "{\"label\":\"Audit depot\"," + STRAND + "\"from\":\"now+3d\",\"to\":\"now+3d\"}");
        android.widget.Spinner period = list.findViewById(app.core.ViewIds2.periodSpinner);
        assertFalse(TaskScreens.shown(list).contains("Audit depot"));
        // Selecting the WEEK position makes the list reload for that period, and the future task
        // then appears alongside today's rows.
        period.setSelection(((com.elralix.android.client.app.entity.task.TaskPeriodAdapter) period.getAdapter())
                .getPosition(com.elralix.android.client.app.entity.task.TaskPeriod.WEEK));
        run.waitUntil(() -> TaskScreens.shown(list).contains("Audit depot"));
        assertEquals(List.of("Audit depot", "Deliver parcel", "Morning round", "Pick up keys"), TaskScreens.shown(list));
    }

    @Test
    public void pullToRefreshShowsNewTask() throws Exception {
        TaskListActivity list = screens.openList(false);
        // The task is created on the server after the list has loaded, so only a refresh can bring
        // it in.
        run.post("task/create", "hash", screens.hash, "task", "{\"label\":\"Call client\"," + STRAND + "\"from\":\"now\",\"to\":\"now+1h\"}");
        list.onRefresh(); // what the swipe layout calls on a pull
        run.waitUntil(() -> TaskScreens.shown(list).contains("Call client"));
        assertEquals(List.of("Call client", "Deliver parcel", "Morning round", "Pick up keys"), TaskScreens.shown(list));
    }
}
