/*
 * Shows a tracker's digital outputs as a list of control rows. The constructor builds one
 * OutputControl per output from the model's output-control mode, plus two automatic-control rows
 * for autocontrol models, and all of them share one OutputsState. onViewReady attaches the
 * adapter, which inflates each row from its control's layout. onStateChanged copies new output
 * values into the shared state and has every control resync and redraw.
 */
package com.elralix.android.client.app.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.InjectView;

import com.linearlistview.LinearListView;
import com.elralix.android.client.app.AppContext;
import com.elralix.android.client.app.BaseActivity;
import com.elralix.android.client.app.entity.tracker.OutputsState;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.entity.tracker.TrackerModelInfo;
import com.elralix.android.client.app.view.TrackerStatePanelPresenter;
import com.elralix.android.client.app.widget.output.AutoControlOutput;
import com.elralix.android.client.app.widget.output.AutoStateOutput;
import com.elralix.android.client.app.widget.output.BatchOutputControl;
import com.elralix.android.client.app.widget.output.OutputControl;
import com.elralix.android.client.app.widget.output.StatelessOutputControl;
import com.elralix.android.client.app.widget.output.ToggleOutputControl;
import com.elralix.xgps.client.app.R;

import java.util.ArrayList;
import java.util.List;

public class OutputsCard extends TrackerCard {

    @InjectView(R.id.outputList)
    protected LinearListView list;
    @InjectView(R.id.updatedTimeText)
    protected TextView updatedTimeText;

    /**
     * Row order is fixed at construction: outputs 1 to digitalOutputs, then the optional automatic
     * rows.
     */
    protected final List<OutputControl> controls;
    /**
     * The same instance is handed to every control, so writing outputs here is what each control
     * reads in syncState.
     */
    private final OutputsState outputsState;
    protected OutputAdapter adapter;

    public class OutputAdapter extends BaseAdapter {

        private final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        protected View newView(final int position, final ViewGroup parent) {
            View view = inflater.inflate(getControl(position).getLayoutRes(), parent, false);
            // The tag records which view type this row was inflated for, so getView can tell
            // whether a recycled view fits.
            view.setTag(R.id.list_child_type, getItemViewType(position));
            return view;
        }

        public OutputControl getControl(final int position) {
            return controls.get(position);
        }

        @Override
        public int getCount() {
            return controls.size();
        }

        @Override
        public Object getItem(final int position) {
            return getControl(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getItemViewType(final int position) {
            return getControl(position).getViewType();
        }

        @Override
        public int getViewTypeCount() {
            // Every control's getViewType must return 0 or 1 to fit this count.
            return 2;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // A recycled view is reused only when its tagged type matches. Otherwise a new one is
            // inflated for the control's layout.
            View view = convertView != null && convertView.getTag(R.id.list_child_type) == Integer.valueOf(getItemViewType(position)) ?
                    convertView : newView(position, parent);
            getControl(position).bindView(view);
            return view;
        }
    }

    public OutputsCard(final BaseActivity activity, int trackerId, final AppContext app,
                       final TrackerModelInfo trackerModel, final OutputsState outputsState) {
        super(activity, activity.getString(R.string.outputs_card_label), R.layout.card_outputs, trackerId, app);
        this.outputsState = outputsState;
        controls = new ArrayList<OutputControl>();
        adapter = new OutputAdapter();
        // Outputs are numbered from 1, and a model with zero digitalOutputs adds none.
        for (int i = 1; i <= trackerModel.digitalOutputs; i++) {
            OutputControl oc;
            if ("batch".equalsIgnoreCase(trackerModel.outputControl)) {
                oc = new BatchOutputControl(activity, outputsState, i, app.getUser().demo, activity, trackerId);
            } else if ("stateless".equalsIgnoreCase(trackerModel.outputControl)) {
                oc = new StatelessOutputControl(activity, outputsState, activity, trackerId, i);
            } else {
                // Mode matching ignores case. Any mode other than batch, stateless or default
                // still gets a toggle, but a read-only one. For example, two outputs on an
                // autocontrol model in default mode for a non-demo user give output 1 controllable
                // and output 2 read-only; the auto rows then make four rows.
                boolean noControl = app.getUser().demo || trackerModel.isAutocontrol() && i != 1 ||
                        !"default".equalsIgnoreCase(trackerModel.outputControl);
                oc = new ToggleOutputControl(activity, outputsState, i, noControl, activity, trackerId);
            }
            controls.add(oc);
        }
        if (trackerModel.isAutocontrol()) {
            controls.add(new AutoControlOutput(activity, outputsState, activity, trackerId));
            controls.add(new AutoStateOutput(activity, outputsState, activity, trackerId));
        }
    }

    @Override
    public int getCardType() {
        return 5;
    }

    @Override
    protected void onViewReady(final View view) {
        list.setAdapter(adapter);
    }

    @Override
    protected void onStateChanged(final SourceState state) {
        outputsState.outputs = state.outputs;
        for (OutputControl control : controls) {
            control.syncState();
            control.refreshViews();
        }
        // Without an outputs update time, the label keeps its previous text.
        if (state.outputsUpdate != null) {
            TrackerStatePanelPresenter.setUpdatedTime(appContext, updatedTimeText, state.outputsUpdate);
        }
    }
}
