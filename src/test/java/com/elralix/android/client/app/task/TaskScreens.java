package com.elralix.android.client.app.task;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.ui.LaunchActivity;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.android.client.app.ui.task.TaskListActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.TaskExpandableAdapter;
import app.core.ViewIds2;

/** Reaches the task screens as a user does, and reads what they show. */
final class TaskScreens {

    private final AppRun run;
    String hash;

    TaskScreens(AppRun run) { this.run = run; }

    /** The map from a stored session (FSM dealer when fsm), then the drawer's Tasks row. */
    TaskListActivity openList(boolean fsm) throws Exception {
        if (fsm) { // a dealer with the "fsm" feature (stand-in user fsm@example.com)
            String body = run.post("user/auth", "login", "fsm@example.com", "password", "secret");
            hash = body.replaceAll(".*\"hash\"\\s*:\\s*\"([^\"]+)\".*", "$1");
            run.prefs().putString("sessionHash", hash).commit();
        } else hash = run.login();
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        run.next(launch, MapActivity.class);
        run.waitUntil(() -> run.<MapActivity>current().getAppData().isReady());
        MapActivity map = run.current();
        ExpandableListView drawer = map.findViewById(ViewIds2.trackerList);
        drawer.getAdapter().getView(1, null, drawer).performClick(); // rows: account, tasks, register
        TaskListActivity list = run.next(map, TaskListActivity.class);
        run.waitUntil(() -> adapter(list).getGroupCount() > 0);
        return list;
    }

    static TaskExpandableAdapter adapter(TaskListActivity list) {
        return (TaskExpandableAdapter) ((ExpandableListView) list.findViewById(ViewIds2.taskList)).getExpandableListAdapter();
    }

    /** The labels of the rows the list shows, sorted. */
    static List<String> shown(TaskListActivity list) {
        List<String> labels = shownInOrder(list);
        Collections.sort(labels);
        return labels;
    }

    /** The labels of the rows in the order the list shows them. */
    static List<String> shownInOrder(TaskListActivity list) {
        TaskExpandableAdapter a = adapter(list);
        List<String> labels = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++) labels.add(a.getChild(g, c).label);
        return labels;
    }

    /** The row on screen that shows the entry with this label. */
    static View row(TaskListActivity list, String label) {
        layOut(list);
        ExpandableListView rows = list.findViewById(ViewIds2.taskList);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView text = rows.getChildAt(i).findViewById(app.core.ViewIds.taskLabel);
            if (text != null && label.contentEquals(text.getText())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    /** Clicks the item with this title in the popup menu on screen. */
    static void clickPopupItem(String title) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            AdapterView<?> list = find(wm.getRootView(name), AdapterView.class);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MenuItem && title.contentEquals(((MenuItem) item).getTitle())) {
                    list.performItemClick(null, i, i);
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The labels the stand-in lists at this path (task/list, task/route/list), sorted. */
    List<String> serverLabels(String path) throws Exception {
        String body = run.post(path, "hash", hash);
        List<String> labels = new ArrayList<>();
        Matcher m = Pattern.compile("\"label\":\"([^\"]*)\"").matcher(body);
        while (m.find()) labels.add(m.group(1));
        Collections.sort(labels);
        return labels;
    }

    /** Lays the window out tall enough that every row is on screen. */
    static void layOut(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 2400);
    }

    /** Taps the list row of the entry with this label. */
    static void open(TaskListActivity list, String label) {
        View row = row(list, label);
        ExpandableListView rows = list.findViewById(ViewIds2.taskList);
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
    }

    /** The form row (details screens) whose field label reads this text. */
    static View field(android.app.Activity activity, String label) {
        layOut(activity);
        androidx.recyclerview.widget.RecyclerView form = activity.findViewById(ViewIds2.recyclerView);
        for (int i = 0; i < form.getChildCount(); i++) {
            android.widget.TextView text = form.getChildAt(i).findViewById(ViewIds2.fieldLabel);
            if (text != null && label.contentEquals(text.getText())) return form.getChildAt(i);
        }
        throw new AssertionError("no field " + label);
    }

    /** The stand-in's copy of one entry (task/read, task/route/read). */
    String serverEntry(String path, String idField, int id) throws Exception {
        return run.post(path, "hash", hash, idField, String.valueOf(id));
    }
}
