/*
 * Lists a tracker's last sensor readings from a SensorValueResponse, one row per input with a
 * label and a formatted value. The adapter reads response.inputs directly on every call, so it
 * reflects whatever the response holds. onDataUpdated refreshes only the relative update time.
 * Temperature values are converted to the user's measurement system, while other inputs keep their
 * own units.
 */
package com.elralix.android.client.app.card;

import common.InputValueFormatter;
import common.MeasurementSystem;
import common.TextUtils;
import common.UnitsType;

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

public class SensorsCard extends ListCard {

    private final AppContext app;

    @InjectView(R.id.sensorList)
    protected LinearListView list;
    @InjectView(R.id.updatedTimeText)
    protected TextView updatedTimeText;

    protected ListAdapter adapter;
    /**
     * The same response object backs both the adapter rows and the update time.
     */
    private final SensorValueResponse response;

    public SensorsCard(final Context context, final AppContext app, int trackerId,
                       final SensorValueResponse response) {
        super(context, R.layout.card_sensors, trackerId, context.getString(R.string.sensor_card_label));
        adapter = new SensorAdapter();
        this.app = app;
        this.response = response;
    }

    @Override
    public int getCardType() {
        return 8;
    }

    @Override
    protected void onViewReady(final View view) {
        list.setAdapter(adapter);
    }

    @Override
    protected void onDataUpdated() {
        // Without an update time, the label keeps its previous text.
        if (response.updateTime != null) {
            TrackerStatePanelPresenter.setRelativeTime(updatedTimeText, response.updateTime, response.userTime);
        }
    }

    public class SensorAdapter extends BaseAdapter {
        private final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public LastInputValue getInput(final int position) {
            return response.inputs.get(position);
        }

        @Override
        public int getCount() {
            return response.inputs.size();
        }

        @Override
        public Object getItem(final int position) {
            return getInput(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View rootView = convertView == null ? inflater.inflate(R.layout.card_sensors_item,
                    parent, false) : convertView;
            LastInputValue input = getInput(position);
            // Board-voltage inputs still count as rows but are hidden. A recycled row must be made
            // visible again below, or a reused hidden view would stay hidden.
            if (input.isBoardVoltage()) {
                rootView.setVisibility(View.GONE);
            } else {
                rootView.setVisibility(View.VISIBLE);
                TextView sensorName = (TextView) rootView.findViewById(R.id.sensorText);
                // A non-empty custom label wins. Otherwise a label is formatted from the input's
                // type and name.
                String sensorLabel = !TextUtils.isEmpty((CharSequence) input.label) ? input.label :
                        InputValueFormatter.formatLabel(getContext(), input.type, input.name);
                MeasurementSystem ms = app.getUser().measurementSystem;
                boolean temperature = "temperature".equalsIgnoreCase(input.type);
                // A null value shows a dash. For temperature, custom units are read as celsius and
                // the target units come from the user's setting. For other inputs, source and
                // target units are both the input's own.
                String value = input.value == null ? " — " :
                        InputValueFormatter.formatValue(getContext(), input.value.doubleValue(), temperature && input.unitsType == UnitsType.custom ?
                                UnitsType.celsius : input.unitsType, temperature ? ms.getTemperatureUnits() : input.unitsType, input.units);
                String inputValue = sensorLabel + ": " + value;
                sensorName.setText(inputValue);
            }
            return rootView;
        }
    }
}
