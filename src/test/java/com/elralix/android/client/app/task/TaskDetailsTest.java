/*
 * Exercises the task details screen for a new task and an existing one. The first test shows that
 * saving with only a name keeps the screen open, shows the error frame and sends no create
 * request, and that adding an address and radius lets the save go through. The second opens the
 * date/time screen from the date field, passes its result back with receiveResult under code 77,
 * saves, and checks the stored maxDelay. formShown gates field lookups until the form adapter has
 * rows.
 */
package com.elralix.android.client.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.ui.task.TaskDateTimeActivity;
import com.elralix.android.client.app.ui.task.TaskDetailsActivity;
import com.elralix.android.client.app.ui.task.TaskListActivity;
import com.elralix.xgps.client.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.core.ViewIds2;

/** A task created and edited on its details screen, its date/time window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskDetailsTest {

    @Rule
    public AppRun run = new AppRun();
    private final TaskScreens screens = new TaskScreens(run);

    /**
     * False before any adapter is attached as well as while it is empty, so it can be polled right
     * after the activity starts.
     */
    private static boolean formShown(TaskDetailsActivity details) {
        androidx.recyclerview.widget.RecyclerView form = details.findViewById(ViewIds2.recyclerView);
        return form.getAdapter() != null && form.getAdapter().getItemCount() > 0;
    }

    @Test
    public void newTaskNeedsAnAddressThenSaves() throws Exception {
        TaskListActivity list = screens.openList(true);
        list.findViewById(ViewIds2.fabAdd).performClick();
        list.findViewById(ViewIds2.fabAddTask).performClick();
        TaskDetailsActivity details = run.next(list, TaskDetailsActivity.class);
        run.waitUntil(() -> formShown(details));
        View name = TaskScreens.field(details, details.getString(R.string.fieldTaskNameLabel));
        ((EditText) name.findViewById(ViewIds2.fieldValue)).setText("Water plants");

        // The first save has a name but no address, so the task must be rejected on the device:
        // error frame visible, activity still open and zero task/create calls.
        details.findViewById(R.id.fabSave).performClick();
        run.idle();
        // Lays out the window before the visibility check, and before the address and radius
        // fields are used.
        TaskScreens.layOut(details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.errorFrame).getVisibility());
        assertFalse(details.isFinishing());
        assertEquals(0, run.server.calls("task/create"));

        AutoCompleteTextView address = details.findViewById(R.id.address);
        address.setText("Bank");
        // Waits for geocoding suggestions. The detached ListView then lets the listener read
        // position 0 as the first suggestion.
        run.settle(() -> address.getAdapter().getCount() > 0);
        ListView suggestions = new ListView(details);
        suggestions.setAdapter(address.getAdapter());
        address.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        EditText radius = details.findViewById(R.id.radius);
        radius.setText("99999999999"); // more digits than an int holds: taken as no radius
        // The valid value 200 replaces the out-of-range one, so the save goes ahead with a 200
        // radius.
        radius.setText("200");
        run.picture(details, "task-new");
        details.findViewById(R.id.fabSave).performClick();
        run.waitUntil(details::isFinishing);
        assertTrue(screens.serverLabels("task/list").contains("Water plants"));
    }

    @Test
    public void dateWindowEditedAndSaved() throws Exception {
        TaskListActivity list = screens.openList(true);
        TaskScreens.open(list, "Pick up keys");
        TaskDetailsActivity details = run.next(list, TaskDetailsActivity.class);
        run.waitUntil(() -> formShown(details));
        // Tapping the date row starts TaskDateTimeActivity, taken next as the window screen.
        TaskScreens.field(details, details.getString(R.string.fieldTaskDateLabel)).performClick();
        TaskDateTimeActivity window = run.next(details, TaskDateTimeActivity.class);
        ((EditText) window.findViewById(R.id.delayEditText)).setText("45");
        window.findViewById(R.id.btnSave).performClick();
        assertTrue(window.isFinishing());
        Intent result = shadowOf(window).getResultIntent();
        // 77 is the code the date/time screen must set on save. The details screen only receives
        // it through receiveResult.
        assertEquals(77, shadowOf(window).getResultCode());
        shadowOf(details).receiveResult(window.getIntent(), 77, result);
        // Defaults to 0 when the extra is absent, which the next assertion rejects.
        int delay = result.getIntExtra("EXTRA_DELAY", 0);
        assertTrue(delay > 0);

        details.findViewById(R.id.fabSave).performClick();
        run.waitUntil(details::isFinishing);
        // The stored maxDelay must equal the delay extra from the result exactly, with the
        // trailing comma stopping a longer number from matching.
        assertTrue(screens.serverEntry("task/read", "taskId", 11).contains("\"maxDelay\":" + delay + ","));
    }
}
