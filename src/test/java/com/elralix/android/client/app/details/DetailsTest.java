/*
 * Drives the tracker details screen under Robolectric. Each test logs in through AppRun, walks
 * from the launcher through the map to NewDetailsActivity with open, acts on one card, and checks
 * the result on the drawn views or by posting to the server with the session hash. open sets the
 * hash and the map fields, so every helper that posts, and the delete test's result hand-off, must
 * run after it. settle advances the main looper in 50 ms steps until a condition holds. layOut
 * forces a 480 by 8000 window so that every card has views before text or find walks the tree.
 */
package com.elralix.android.client.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.CardHeaderBinder;
import app.core.MeasureUnit;
import app.core.TextContent;
import app.core.UnitFormatter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.ui.LaunchActivity;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.android.client.app.ui.other.NewDetailsActivity;
import com.elralix.android.client.app.ui.other.TrackerSettingsWebActivity;
import com.elralix.android.commons.entity.status.Status;
import com.elralix.xgps.client.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The tracker details screen, reached from the map's menu, and the commands it sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {

    /**
     * AppRun is a JUnit rule on an instance field, so each test method gets its own; it supplies
     * the server, login, activity stepping, idling and posting used below.
     */
    @Rule
    public AppRun run = new AppRun();

    /**
     * The map that open passed through, copied from lastMap; the delete test hands the details'
     * result back to it.
     */
    private MapActivity map;
    /**
     * Session hash from run.login, sent first in every post this test makes.
     */
    private String hash;

    @Test
    public void cardsShowTheTrackersReadings() throws Exception {
        NewDetailsActivity details = open(1);
        // Names come from the activity's private cards list in its order, so CounterCard appearing
        // twice means two instances of that class are in the list.
        assertEquals(List.of("BasicInfoCard", "TrackerLocationCard", "GsmCard", "PowerCard", "StatusCard", "InputsCard",
                "FuelCard", "SensorCard", "Obd2CanCard", "EventsCard", "EmployeeCard", "CounterCard", "CounterCard"), cards(details));
        // Without the tall layout, cards below a normal window would have no views and their text
        // would be missing.
        layOut(details);
        String shown = text(details);
        // The collected screen text is the failure message, so a failed check shows everything
        // that was on screen.
        assertTrue(shown, shown.contains("1 Depot Road, London") && shown.contains("Exceeded 90 km/h - ")
                && shown.contains("Door #1\nclosed"));
        Spinner status = details.findViewById(R.id.statusSpinner);
        // The selected row is a view from the spinner's adapter; its statusText holds the label of
        // the tracker's current status.
        assertEquals("On duty", ((TextView) status.getSelectedView().findViewById(R.id.statusText)).getText().toString());
        settle(() -> { // today's route on the employee card (at the latest after a refresh)
            layOut(details);
            return text(details).contains("Morning round");
        });
        // The assignment is posted directly to the server, so the screen learns of it only through
        // its own later refresh.
        post("task/assign", "taskId", "11", "trackerId", "1"); // and a task given to the tracker meanwhile,
        // Each pass moves the looper clock 10 s so a timed refresh can fire, then waits half a
        // second of real time for work the looper clock does not drive.
        for (int poll = 0; !text(details).contains("Pick up keys"); poll++) { // shown after a refresh
            // poll counts finished passes: checks with poll 0 to 3 go on, and when poll reaches 4
            // the assertion fails, so at most four 10 s advances are tried.
            assertTrue("not shown after " + poll + " refreshes", poll < 4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(500);
            run.idle(); // the answers, then the tall layout
            layOut(details);
        }
        run.picture(details, "details");
    }

    @Test
    public void renameChangesTheLabelAtTheServer() throws Exception {
        NewDetailsActivity details = open(1);
        // The rename item of the header card's menu opens a MaterialDialog with a text input,
        // which dialog() fetches as the latest dialog.
        menu(details, "headerCard", R.id.action_rename);
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText("Van One");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Success is read from the server's tracker list holding the new label as a quoted JSON
        // string, not from the screen.
        settle(() -> trackers().contains("\"Van One\""));
    }

    @Test
    public void deleteRemovesTheTrackerFromTheMapsList() throws Exception {
        NewDetailsActivity details = open(2);
        // Delete is an item of the activity's own options menu, not of a card menu, so it is
        // clicked through the activity's shadow.
        shadowOf(details).clickMenuItem(R.id.action_delete);
        run.idle();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle(details::isFinishing);
        assertFalse(trackers().contains("\"Truck 2\""));
        // The details' result code is handed to the map by hand through its shadow; the map
        // answers by starting a new MapActivity, which run.next picks up.
        shadowOf(map).receiveResult(new Intent(map, NewDetailsActivity.class), shadowOf(details).getResultCode(), null);
        MapActivity again = run.next(map, MapActivity.class);
        settle(() -> again.getAppData().isReady());
        // Two trackers remain after one was removed, and looking up id 2 in the reloaded data
        // gives null.
        assertEquals(2, again.getAppData().getTrackers().size());
        assertEquals(null, again.getAppData().findTracker(2));
    }

    @Test
    public void settingsOpenTheTrackersWebPageAtTheServer() throws Exception {
        NewDetailsActivity details = open(1);
        menu(details, "headerCard", R.id.action_settings);
        TrackerSettingsWebActivity web = run.next(details, TrackerSettingsWebActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.registerWebView)).getLastLoadedUrl();
        // The page must come from the loopback address of the local server, with tracker_id=1 as
        // the first query parameter and more parameters after it.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/pro/applications/mconfig/?tracker_id=1&"));
    }

    @Test
    public void tariffChangeReachesTheServer() throws Exception {
        NewDetailsActivity details = open(1);
        // The tariff dialog appears asynchronously, so the next step waits until the latest dialog
        // is a MaterialDialog that is showing.
        details.findViewById(R.id.tariffText).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = dialog();
        ListView list = dialog.getCustomView().findViewById(R.id.listView);
        // Clicks position 1, the list's second entry, passing 1 as its id too; the final check
        // expects this to set tariffId 2.
        list.performItemClick(null, 1, 1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        run.idle();
        // If confirming opened a further dialog, that one is confirmed as well; comparing it with
        // the first dialog tells whether a new one appeared.
        if (dialog() != dialog) dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // (?s) lets .* span lines, and [^{}]* keeps the match inside tracker 1's object and its
        // source object, so tariffId 2 must sit directly in that tracker's source.
        settle(() -> trackers().matches("(?s).*\"id\":1,[^{}]*\"source\":\\{[^{}]*\"tariffId\":2,.*"));
    }

    @Test
    public void statusPickedOnTheCardIsAssigned() throws Exception {
        NewDetailsActivity details = open(1);
        // The spinner exists only after its card is laid out, so each step lays the window out
        // again before looking for it.
        settle(() -> {
            layOut(details);
            return details.findViewById(R.id.statusSpinner) != null;
        });
        Spinner spinner = details.findViewById(R.id.statusSpinner);
        int lunch = 0;
        while (!"Lunch".equals(((Status) spinner.getAdapter().getItem(lunch)).label)) lunch++;
        // The selection listener is called directly, with the adapter's row view for that position
        // and the index passed as both position and id.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getAdapter().getView(lunch, null, spinner), lunch, lunch);
        // The post runs inside the condition, so the status is read again on every step until the
        // server reports Lunch.
        settle(() -> post("status/tracker/read", "trackerId", "1").contains("Lunch"));
    }

    @Test
    public void outputSwitchesAfterTheConfirmation() throws Exception {
        NewDetailsActivity details = open(2);
        settle(() -> {
            layOut(details);
            // This find returns null when no Switch exists, so it can serve as a wait condition;
            // the variant on the next step throws instead.
            return find(details.getWindow().getDecorView(), Switch.class) != null;
        });
        // Depth-first search returns the first Switch in the view tree, which is taken as output
        // 1.
        Switch output1 = find(details, Switch.class);
        output1.setChecked(true);
        // Checking the switch alone sends nothing yet, because a confirmation dialog must be
        // accepted first.
        assertEquals(0, run.server.calls("tracker/output/set"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until the switch is enabled again and exactly one output command has reached the
        // server.
        settle(() -> output1.isEnabled() && run.server.calls("tracker/output/set") == 1);
        assertTrue(output1.isChecked());
        // Tracker 2's state at the server then reports both outputs as on.
        assertTrue(post("tracker/get_state", "trackerId", "2").contains("\"outputs\":[true,true]"));
    }

    @Test
    public void odometerCorrectionIsSentInKilometres() throws Exception {
        NewDetailsActivity details = open(2);
        menu(details, "odometerCard", R.id.action_correct);
        MaterialDialog dialog = dialog();
        // The odometer counter read back must contain 120000, the same number typed, while the
        // card still shows kilometres.
        dialog.getInputEditText().setText("120000");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle(() -> post("tracker/counter/value/get", "trackerId", "2", "type", "odometer").contains("120000"));
        // The same card menu then switches the display from kilometres to miles.
        menu(details, "odometerCard", R.id.action_change_km_mi);
        layOut(details);
        String t = text(details);
        assertTrue(t, t.contains(UnitFormatter.getUnitName(details, MeasureUnit.mile)));
        // The menu offers the way back, from miles to kilometres.
        TextContent header = ((CardHeaderBinder) field(details, "odometerCard")).getHeader();
        // The popup menu is built here, anchored to the recycler view, so its item titles reflect
        // the unit now in use.
        header.initPopupMenu(details.findViewById(R.id.recyclerView));
        assertEquals(details.getString(R.string.convert_mileage, details.getString(R.string.mile), details.getString(R.string.km)),
                header.getPopupMenu().getMenu().findItem(R.id.action_change_km_mi).getTitle().toString());
    }

    @Test
    public void positionCardOpensMapsAndCopies() throws Exception {
        NewDetailsActivity details = open(1);
        // A placeholder activity is registered for VIEW intents with geo data, so the intent that
        // shows the tracker on a map resolves to a handler.
        ComponentName maps = new ComponentName("maps.app", "maps.app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(maps, filter);
        menu(details, "addressCard", R.id.action_show_on_map);
        Intent sent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("geo", sent.getData().getScheme());
        // The q parameter joins latitude and longitude with a comma and a space, then adds the
        // tracker's label in parentheses, as in 51.5074, -0.1278(Van 1).
        assertEquals("51.5074, -0.1278(Van 1)", sent.getData().getQueryParameter("q"));
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press on the address copies the address text to the clipboard.
        details.findViewById(R.id.addressText).performLongClick();
        assertEquals("1 Depot Road, London", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(details, "addressCard", R.id.action_copy_coordinates);
        // Copying coordinates replaces the clip; it must contain the latitude.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("51.5074"));
    }

    // ---- the way there, and what the screen and the server show ----

    private NewDetailsActivity open(int trackerId) throws Exception {
        // Logging in first stores a session, so the launcher goes straight on to the map.
        hash = run.login();
        NewDetailsActivity details = openDetails(run, trackerId);
        // openDetails is static and can only record its map in lastMap, so it is copied into the
        // field here.
        map = lastMap;
        layOut(details);
        return details;
    }

    /** The map that openDetails went through. */
    private static MapActivity lastMap;

    /** From the launcher (session stored) to the map, the tracker picked in its list, then the details from the menu. */
    public static NewDetailsActivity openDetails(AppRun run, int trackerId) {
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        run.next(launch, MapActivity.class);
        // The tracker list must be loaded before a tracker can be selected on the map.
        settle(run, () -> run.<MapActivity>current().getAppData().isReady());
        MapActivity map = run.current();
        lastMap = map;
        run.selectTracker(map, trackerId);
        // With the tracker selected, this options item of the map opens its details.
        shadowOf(map).clickMenuItem(R.id.tracker_status_action);
        NewDetailsActivity details = run.next(map, NewDetailsActivity.class);
        RecyclerView cards = details.findViewById(R.id.recyclerView);
        // Returns once the recycler has an adapter; the cards may still lack views until a layout
        // pass.
        settle(run, () -> cards.getAdapter() != null);
        return details;
    }

    /** A tall window, so that every card is laid out. */
    private void layOut(NewDetailsActivity details) {
        View root = details.getWindow().getDecorView();
        // Exactly 480 px wide and 8000 px tall, so the RecyclerView binds every card rather than
        // only those that fit a phone-sized window.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 8000);
        // Runs work posted during measure and layout, such as the binding of newly shown cards.
        run.idle();
    }

    private void settle(BooleanSupplier condition) {
        settle(run, condition);
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    public static void settle(AppRun run, BooleanSupplier condition) {
        // The deadline uses wall time, because idleFor moves only the looper's clock; at 50 ms of
        // looper time per pass, 30 real seconds can cover far more looper time.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Lets other threads run between passes so that their answers can arrive.
            Thread.yield();
        }
        run.idle();
    }

    /** Picks an item of a card's menu, as its popup does. */
    private void menu(NewDetailsActivity details, String card, int itemId) throws Exception {
        // The card is read from the activity's private field of that name, and its onMenuItemClick
        // is called with a RoboMenuItem that carries only the id, so the card must act on the id
        // alone.
        Object c = field(details, card);
        c.getClass().getMethod("onMenuItemClick", android.view.MenuItem.class).invoke(c, new RoboMenuItem(itemId));
        // With an always-true condition the loop is skipped, so this only runs run.idle once.
        settle(() -> true);
        // One more second of looper time lets delayed work started by the item run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, so the
        // field must be declared there; setAccessible opens it even when private.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @SuppressWarnings("unchecked")
    public static List<String> cards(NewDetailsActivity details) throws Exception {
        List<String> names = new ArrayList<>();
        // Returns each card's simple class name in list order, keeping duplicates.
        for (Object card : (List<Object>) field(details, "cards")) names.add(card.getClass().getSimpleName());
        return names;
    }

    private static MaterialDialog dialog() {
        // The cast throws ClassCastException when the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(NewDetailsActivity details) {
        StringBuilder out = new StringBuilder();
        collect(details.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Hidden views are included, since visibility is not checked; each text gets its own
        // newline, so a match such as Door #1 followed by a newline and closed spans two adjacent
        // TextViews.
        if (v instanceof android.widget.TextView) out.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that checks the root itself first and returns null when nothing
        // matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static <T extends View> T find(NewDetailsActivity details, Class<T> type) {
        T found = find(details.getWindow().getDecorView(), type);
        // Fails the test with the missing type's name instead of returning null.
        if (found == null) throw new AssertionError("no " + type.getSimpleName());
        return found;
    }

    private String trackers() {
        return post("tracker/list");
    }

    private String post(String path, String... fields) {
        try {
            // Builds name and value pairs with the hash first, so post("tracker/list") sends only
            // the hash pair and extra fields follow it in order.
            String[] all = new String[fields.length + 2];
            all[0] = "hash";
            all[1] = hash;
            System.arraycopy(fields, 0, all, 2, fields.length);
            return run.post(path, all);
        } catch (java.io.IOException e) {
            // Wrapped as unchecked so that post can be called inside BooleanSupplier lambdas.
            throw new RuntimeException(e);
        }
    }
}
