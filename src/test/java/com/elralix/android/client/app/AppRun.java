package com.elralix.android.client.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;


import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

/**
 * A run of the app against the stand-in server: starts it on a free port, points the api_url
 * setting at it, and drives activities as the app starts them.
 */
public class AppRun extends ExternalResource {

    public StandInServer server;

    private ActivityController<?> last;

    @Override
    protected void before() throws IOException {
        server = StandInServer.start(0);
        prefs().putString("api_url", server.apiUrl())
                .putString("service_config_url", server.apiUrl() + "/mobile-migration/android_monitor.json").commit();
    }

    @Override
    protected void after() {
        finishRequests();
        server.stop();
    }

    /**
     * Requests still on their way when a test ends answer within it: a late answer would otherwise
     * reach the main looper while the next test sets up, for an activity of this one.
     */
    private void finishRequests() {
        java.util.concurrent.ThreadPoolExecutor requests;
        try {
            java.lang.reflect.Field field = app.core.ApiClientImpl.class.getDeclaredField("executor");
            field.setAccessible(true);
            requests = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        long deadline = System.currentTimeMillis() + 10000;
        do {
            while (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()) {
                assertTrue("requests still running", System.currentTimeMillis() < deadline);
                Thread.yield();
            }
            idle(); // the answers, which may send more
        } while (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty());
    }

    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context()).edit();
    }

    /** Logs in at the stand-in and stores the session hash, as the login screen does. */
    public String login() throws IOException {
        Request request = new Request.Builder().url(server.apiUrl() + "/user/auth")
                .post(new FormBody.Builder().add("login", "demo@example.com").add("password", "secret").build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            String hash = body.replaceAll(".*\"hash\"\\s*:\\s*\"([^\"]+)\".*", "$1");
            prefs().putString("sessionHash", hash).commit();
            return hash;
        }
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        last = controller;
        idle();
        return controller.get();
    }

    /** The activity started last, or the one that replaced it when it was recreated. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T current() {
        return (T) last.get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, started != null);
        assertTrue(started.toString(), started.getComponent() != null && type.getName().equals(started.getComponent().getClassName()));
        return start(type, started);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests finish on worker threads). */
    public void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.yield();
        }
        idle();
    }

    /** Saves a picture of the activity's window where the screens.dir property asks for one. */
    public void picture(Activity activity, String name) throws IOException {
        String dir = System.getProperty("screens.dir");
        if (dir == null) return;
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Posts form fields (name, value, ...) to a stand-in path; returns the HTTP code and the body. */
    public String post(String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(server.apiUrl() + "/" + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code() + " " + response.body().string();
        }
    }

    /** Runs the main looper with its clock moving (delayed posts run), until the condition holds. */
    public void settle(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.yield();
        }
        idle();
    }

    /** Clicks the map drawer's menu row with the given title (a header of the tracker list). */
    public void clickDrawerRow(Activity map, int title) {
        android.widget.ExpandableListView list = map.findViewById(com.elralix.xgps.client.app.R.id.trackerList);
        android.widget.HeaderViewListAdapter rows = (android.widget.HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < rows.getHeadersCount(); i++) {
            View row = rows.getView(i, null, list);
            android.widget.TextView text = row.findViewById(com.elralix.xgps.client.app.R.id.navigationDrawerItemTitle);
            if (map.getString(title).contentEquals(text.getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer row " + map.getString(title));
    }

    /** Picks the tracker in the map drawer's list, as a tap on its row does. */
    public void selectTracker(com.elralix.android.client.app.ui.MapActivity map, int trackerId) {
        android.widget.ExpandableListView list = map.findViewById(com.elralix.xgps.client.app.R.id.trackerList);
        for (int g = 0; g < map.getTrackerListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
            for (int c = 0; c < map.getTrackerListAdapter().getChildrenCount(g); c++) {
                if (map.getTrackerListAdapter().getChild(g, c).id != trackerId) continue;
                long packed = android.widget.ExpandableListView.getPackedPositionForChild(g, c);
                list.performItemClick(null, list.getFlatListPosition(packed), trackerId);
                idle();
                return;
            }
        }
        throw new AssertionError("no tracker " + trackerId);
    }
}
