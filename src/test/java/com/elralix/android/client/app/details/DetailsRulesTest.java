/*
 * Checks rules behind tracker 2's details screen. For each outputControl value of the fmb920
 * model, it checks which control class OutputsCard builds. It checks how counter corrections are
 * sent under the imperial system, and which cards are left out when their data is missing. Private
 * fields are read and set by reflection. The model's field is put back afterwards because the
 * model is the one held by the activity's store.
 */
package com.elralix.android.client.app.details;

import static org.junit.Assert.assertEquals;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.entity.tracker.CounterType;
import com.elralix.android.client.app.entity.tracker.OutputsState;
import com.elralix.android.client.app.entity.tracker.TrackerModelInfo;
import com.elralix.android.client.app.ui.other.NewDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import app.core.MeasurementSystem;
import app.core.OutputsCard;
import app.core.TrackerStore;

/** The rules the details jobs rest on: output control per model, counter units, which cards show. */
@RunWith(RobolectricTestRunner.class)
public class DetailsRulesTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void eachOutputControlValueGetsItsControl() throws Exception {
        run.login();
        NewDetailsActivity details = DetailsTest.openDetails(run, 2);
        TrackerStore appData = details.getAppData();
        TrackerModelInfo model = appData.getModels().get("fmb920");
        // Each pair holds an outputControl value and the simple class name of the control expected
        // first; "default" maps to the same class as "async".
        String[][] cases = {{"batch", "BatchOutputControl"}, {"batch_async", "BatchOutputControl"},
                {"stateless", "OutputControlCard"}, {"batch_async_offline", "OfflineOutputsDialog"},
                {"async_offline", "OfflineOutputControl"}, {"async", "AsyncOutputControl"}, {"default", "AsyncOutputControl"}};
        Field control = TrackerModelInfo.class.getDeclaredField("outputControl");
        control.setAccessible(true);
        // The value is saved so the finally block can restore it even when an assertion fails.
        Object original = control.get(model);
        try {
            for (String[] c : cases) {
                control.set(model, c[0]);
                // A new card is built for each value, and its controls list is read right after
                // construction.
                List<?> controls = (List<?>) DetailsTest.field(new OutputsCard(details, 2, appData, model, new OutputsState()), "controls");
                // Tracker 2 has two outputs, hence two controls; c[0] names the value in any
                // failure message.
                assertEquals(c[0], 2, controls.size());
                assertEquals(c[0], c[1], controls.get(0).getClass().getSimpleName());
            }
        } finally {
            control.set(model, original);
        }
    }

    @Test
    public void odometerIsSentInKilometresAndEngineHoursAsEntered() throws Exception {
        String hash = run.login();
        NewDetailsActivity details = DetailsTest.openDetails(run, 2);
        // Under imperial units the entered 100 counts as miles: 100 × 1.609344 = 160.9344 km,
        // matched by the prefix 160.9.
        details.getAppData().getUserInfo().measurementSystem = MeasurementSystem.imperial;
        details.correctCounter("100", CounterType.ODOMETER);
        DetailsTest.settle(run, () -> counter(hash, "odometer").startsWith("200 {\"value\":160.9"));
        details.correctCounter("100", CounterType.ENGINE_HOURS);
        // Engine hours are not converted: 100 entered is stored as 100.0.
        DetailsTest.settle(run, () -> counter(hash, "engine_hours").equals("200 {\"value\":100.0}"));
    }

    @Test
    public void cardsWithoutTheirDataAreHidden() throws Exception {
        // The expected list follows the screen's card order and holds CounterCard twice.
        run.login();
        // no battery or board voltage, no status listing, no fuel reading; two outputs
        assertEquals(List.of("BasicInfoCard", "TrackerLocationCard", "GsmCard", "InputsCard", "OutputsCard", "SensorCard",
                "Obd2CanCard", "EventsCard", "EmployeeCard", "CounterCard", "CounterCard"),
                DetailsTest.cards(DetailsTest.openDetails(run, 2)));
    }

    /**
     * Returns the code and body of a counter read. The IOException is wrapped because the settle
     * condition cannot throw checked exceptions.
     */
    private String counter(String hash, String type) {
        try {
            return run.post("tracker/counter/value/get", "hash", hash, "trackerId", "2", "type", type);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
