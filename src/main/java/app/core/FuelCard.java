/*
 * Shows the fuel readings held in one SensorValueResponse, one row per input, together with the
 * time the readings were updated. bindViews picks up the list and time views, then onViewCreated
 * attaches the inner FuelItemAdapter, which reads the response's inputs whenever the list asks for
 * rows. updateState fills the update time from the same response. onViewCreated needs bindViews to
 * have run first, because it uses the list field that bindViews sets.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.elralix.android.client.app.api.tracker.SensorValueResponse;
import com.elralix.android.client.app.entity.sensor.LastInputValue;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.xgps.client.app.R;

/**
 * Card with the fuel readings of the tracker, one row per tank, in the user's units.
 */
public class FuelCard extends Card {

    /**
     * Built in the constructor, so it exists before any view is bound. It holds no data of its own
     * and reads sensorValues.inputs each time the list asks.
     */
    protected ListAdapter listAdapter;

    protected LinearListView list;
    protected TextView updatedTimeText;

    /**
     * Snapshot passed in at construction; the adapter's rows and the shown update time both come
     * from it, and the final field is never replaced.
     */
    private final SensorValueResponse sensorValues;

    public FuelCard(Context context, int layoutId, int trackerId, SensorValueResponse sensorValues, TrackerStore appData) {
        super(context, context.getString(R.string.fuel_card_label), layoutId, trackerId, appData);

        this.listAdapter = new FuelItemAdapter();
        this.sensorValues = sensorValues;
    }

    @Override
    public int getViewType() {
        return 6;
    }

    @Override protected void bindViews(View view) {
        FuelViewBinding binding = FuelViewBinding.bind(view);
        list = binding.fuelList;
        updatedTimeText = binding.updatedTimeBinding.timeText;
    }

    @Override protected void onViewCreated(View v) {
        list.setAdapter(listAdapter);
    }

    /**
     * The state argument is not read; the time comes from sensorValues, and when its updateTime is
     * null the text keeps whatever it showed before.
     */
    @Override protected void updateState(SourceState state) {
        if (sensorValues.updateTime != null) {
            CardTimeUpdater.Companion.showUpdateTime(updatedTimeText, sensorValues.updateTime, sensorValues.userTime);
        }
    }

    public class FuelItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public FuelItemAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public LastInputValue getInput(int position) {return sensorValues.inputs.get(position);}

        @Override public int getCount() {return sensorValues.inputs.size();}
        @Override public Object getItem(int position) {return getInput(position);}
        @Override public long getItemId(int position) {return position;}

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A recycled row view is reused as it is and only inflated when none is passed, so the
            // text below must be set on every call.
            if (v == null) v = inflater.inflate(R.layout.card_fuel_item, parent, false);

            TextView iv = (TextView) v.findViewById(R.id.fuelText);

            LastInputValue input = getInput(position);
            // Uses the input's own label when it is not empty. Otherwise a single input
            // gets the plain level label, and several inputs get numbered tank labels counting
            // from 1, e.g. position 1 gives tank 2.
            String label = !StringHelper.isEmpty(input.label) ? input.label
                    : getCount() <= 1 ? getText(R.string.fuel_card_level).toString()
                    : formatString(R.string.fuel_card_tank, position + 1);
            // A missing value shows as a dash; otherwise the value is formatted for the
            // measurement system in the user's info.
            String value = input.value == null ? " \u2014 " : MoneyFormatter.formatInputValue(getContext(), input, getAppData().getUserInfo().measurementSystem);
            iv.setText(label + ": " + value);
            return v;
        }

    }

}
