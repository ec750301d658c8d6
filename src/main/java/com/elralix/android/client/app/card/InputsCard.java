/*
 * Shows each input in an InputsState as a row with an indicator and a "label: status" text, plus
 * the time the states were updated. The inner InputItemAdapter reads inputsState.inputStates at
 * call time, and bindView attaches it to the list. bindUpdateTime fills the time only when the
 * state carries one.
 */
package com.elralix.android.client.app.card;

import a.aes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.InjectView;

import com.linearlistview.LinearListView;
import com.elralix.android.client.app.entity.sensor.InputState;
import com.elralix.android.client.app.entity.tracker.InputsState;
import com.elralix.android.client.app.view.TrackerStatePanelPresenter;
import com.elralix.xgps.client.app.R;

public class InputsCard extends ListCard {

    protected final InputItemAdapter listAdapter;

    @InjectView(R.id.inputList)
    protected LinearListView list;
    @InjectView(R.id.updatedTimeText)
    protected TextView updatedTimeText;

    /**
     * Held for the life of the card. The row count and row content follow its inputStates list, so
     * that list must be non-null once the list view asks for rows.
     */
    private final InputsState inputsState;

    public InputsCard(Context context, int trackerId, InputsState inputStates) {
        super(context, R.layout.card_inputs, trackerId, context.getString(R.string.inputs_card_label));

        this.listAdapter = new InputItemAdapter();
        this.inputsState = inputStates;
    }

    @Override
    public int getCardType() {
        return 4;
    }

    @Override
    protected void bindView(View v) {
        list.setAdapter(listAdapter);
    }

    @Override
    protected void bindUpdateTime() {
        // Without an update time the text keeps what it showed before.
        if (inputsState.updated != null) {
            TrackerStatePanelPresenter.setRelativeTime(updatedTimeText, inputsState.updated, inputsState.userTime);
        }
    }

    public class InputItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public InputItemAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public InputState getInputState(int position) {
            return inputsState.inputStates.get(position);
        }

        @Override
        public int getCount() {
            return inputsState.inputStates.size();
        }

        @Override
        public Object getItem(int position) {
            return getInputState(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so an id names a row only while the list stays unchanged.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) v = inflater.inflate(R.layout.card_input_item, parent, false);

            TextView iv = (TextView) v.findViewById(R.id.inputIndicator);
            InputState inputState = inputsState.inputStates.get(position);
            // Activated is set on every bind, including false, so a recycled view never keeps
            // another row's state.
            iv.setActivated(inputState.status);

            Integer iconRes = null;
            // Type matching ignores case, so "Ignition" and "IGNITION" both get the ignition icon;
            // any other type shows the input number instead, e.g. 3 becomes "3".
            if ("ignition".equalsIgnoreCase(inputState.type)) {
                iconRes = R.drawable.ic_input_ignition;
            } else if ("sos_button".equalsIgnoreCase(inputState.type)) {
                iconRes = R.drawable.ic_input_sos;
            }

            if (iconRes != null) {
                iv.setText("");
                Drawable icon = getContext().getResources().getDrawable(iconRes);
                iv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            } else {
                // Clearing the drawables matters on a recycled view that last showed an icon row.
                iv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                iv.setText(inputState.inputNumber + "");
            }

            iv = (TextView) v.findViewById(R.id.inputLabel);
            String label;
            // A name for which aes.a returns false is shown as it is. Otherwise the type picks a
            // fixed label, matched ignoring case, and an unknown type falls back to the generic
            // label with the input number.
            if (!aes.a(inputState.name)) {
                label = inputState.name;
            } else if ("ignition".equalsIgnoreCase(inputState.type)) {
                label = String.valueOf(getText(R.string.inputs_card_ignition_input));
            } else if ("sos_button".equalsIgnoreCase(inputState.type)) {
                label = String.valueOf(getText(R.string.inputs_card_sos_input));
            } else if ("car_alarm".equalsIgnoreCase(inputState.type)) {
                label = String.valueOf(getText(R.string.inputs_card_car_alarm_input));
            } else if ("door".equalsIgnoreCase(inputState.type)) {
                label = String.valueOf(getText(R.string.inputs_card_door_input));
            } else if ("hood".equalsIgnoreCase(inputState.type)) {
                label = String.valueOf(getText(R.string.inputs_card_hood_input));
            } else {
                label = String.valueOf(getText(R.string.inputs_card_generic_input, inputState.inputNumber));
            }

            // A true status yields the active text and false the inactive one, and the row then
            // reads label, colon, status.
            String status = String.valueOf(getText(inputState.status ? R.string.input_active : R.string.input_inactive));

            iv.setText(label + ": " + status);
            return v;
        }
    }
}
