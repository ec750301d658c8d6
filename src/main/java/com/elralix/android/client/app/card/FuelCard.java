package com.elralix.android.client.app.card;

import a.aes;
import util.InputValueFormatter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import butterknife.InjectView;

import com.linearlistview.LinearListView;
import com.elralix.android.client.app.AppContext;
import com.elralix.android.client.app.api.tracker.SensorValueResponse;
import com.elralix.android.client.app.entity.sensor.LastInputValue;
import com.elralix.android.client.app.view.TrackerStatePanelPresenter;
import com.elralix.xgps.client.app.R;

public class FuelCard extends ListCard {

    protected ListAdapter listAdapter;

    @InjectView(R.id.fuelList)
    protected LinearListView list;
    @InjectView(R.id.updatedTimeText)
    protected TextView updatedTimeText;

    private final SensorValueResponse sensorValues;
    private final AppContext session;

    public FuelCard(Context context, int layoutId, int trackerId, SensorValueResponse sensorValues, AppContext session) {
        super(context, layoutId, trackerId, context.getString(R.string.fuel_card_label));

        // The adapter reads sensorValues.inputs on every call, so counts and rows always reflect
        // the current list.
        this.listAdapter = new FuelItemAdapter();
        this.sensorValues = sensorValues;
        this.session = session;
    }

    @Override
    public int getCardType() {
        return 6;
    }

    @Override protected void bindView(View v) {
        list.setAdapter(listAdapter);
    }

    /**
     * With no update time the text is left untouched.
     */
    @Override protected void bindUpdateTime() {
        if (sensorValues.updateTime != null) {
            TrackerStatePanelPresenter.setRelativeTime(updatedTimeText, sensorValues.updateTime, sensorValues.userTime);
        }
    }

    public class FuelItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public FuelItemAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * List positions map directly to indices in sensorValues.inputs.
         */
        public LastInputValue getInput(int position) {return sensorValues.inputs.get(position);}

        @Override public int getCount() {return sensorValues.inputs.size();}
        @Override public Object getItem(int position) {return getInput(position);}
        @Override public long getItemId(int position) {return position;}

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A recycled view is reused when offered. A new one is inflated without attaching,
            // because the list adds it itself.
            if (v == null) v = inflater.inflate(R.layout.card_fuel_item, parent, false);

            TextView iv = (TextView) v.findViewById(R.id.fuelText);

            LastInputValue input = getInput(position);
            // Uses the input's own label when aes.a returns false for it. Otherwise a single input
            // gets the plain level label, and several inputs get numbered tank labels counting
            // from 1, e.g. position 1 gives tank 2.
            String label = !aes.a(input.label) ? input.label
                    : getCount() <= 1 ? getText(R.string.fuel_card_level).toString()
                    : getText(R.string.fuel_card_tank, position + 1).toString();
            // A missing value shows a dash. Otherwise it is formatted in the user's measurement
            // system.
            String value = input.value == null ? " \u2014 " : InputValueFormatter.format(getContext(), input, session.getUserSettings().measurementSystem);
            iv.setText(label + ": " + value);
            return v;
        }

    }

}
