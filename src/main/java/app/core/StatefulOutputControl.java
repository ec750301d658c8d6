/*
 * Shows an output on/off switch in a card row and routes each user toggle through a confirmation
 * dialog before a subclass applies it. attachLabel finds the switch, hooks the change listener and
 * copies the local state onto the views through refresh. onCheckedChanged sets the requested value
 * and the busy flag, then shows the dialog. Cancelling reverts to the source value, and confirming
 * hands the value to applyValue. bind runs when new source state arrives and clears the busy flag
 * only once the source matches the requested value. Subclasses supply the source value, the texts
 * and the apply step.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.elralix.android.client.app.entity.tracker.OutputsState;
import com.elralix.android.client.app.entity.tracker.SourceState;
import android.widget.Switch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elralix.xgps.client.app.R;

/**
 * An output switch whose changes go through a confirmation dialog. While updating, outputEnabled
 * holds the requested value until the source state reports it.
 */
public abstract class StatefulOutputControl extends OutputLabelViewHolder implements CompoundButton.OnCheckedChangeListener {

    /**
     * Switch view displaying the current output state. May be null.
     */
    private Switch switchView;

    /**
     * The state of the output set to be.
     */
    private boolean outputEnabled;

    /**
     * The output is in process of updating.
     */
    private boolean updating;

    protected StatefulOutputControl(
            Activity ctx,
            OutputsState outputsState,
            boolean disabled,
            ApiClient api,
            int trackerId) {
        super(ctx, outputsState, disabled, api, trackerId);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(outputsState, "outputsState");
        Intrinsics.checkNotNullParameter(api, "api");
    }

    /**
     * Bridges the switch's listener lambda back to onCheckedChanged on the owning control.
     */
    private static final void dispatchCheckedChanged(StatefulOutputControl t, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(t, "this$0");
        Intrinsics.checkNotNullExpressionValue(buttonView, "buttonView");
        t.onCheckedChanged(buttonView, isChecked);
    }

    @Override
    public int getCount() {
        // Returns the layout resource used for this control's row.
        return R.layout.card_output_item;
    }

    @Override
    public void bind(SourceState outputsState) {
        boolean sourceValue = this.getSourceValue();
        boolean localUpdating = this.updating;

        // While an update is pending, a source value that still differs from the request is
        // ignored. For example, after requesting on while the source still reports off, the
        // control stays busy. Once the source reports on, busy clears and the value is taken. This
        // method does not call refresh, so the switch view is not redrawn here.
        if (localUpdating && this.outputEnabled != sourceValue) {
            return;
        }
        this.setBusy(false);
        this.outputEnabled = sourceValue;
    }

    @Override
    public void attachLabel(View rowView) {
        Intrinsics.checkNotNullParameter(rowView, "rowView");
        super.attachLabel(rowView);
        Logger.log("Setting views for output control " + this);
        // The lookup may return null when the row layout has no switch, so every later use of
        // switchView is guarded.
        this.switchView = ((Switch) rowView.findViewById(ViewIds.outputSwitch));

        if (this.switchView != null) {
            final StatefulOutputControl owner = this;
            this.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> dispatchCheckedChanged(owner, buttonView, isChecked));
        }

        if (this.switchView != null) {
            this.switchView.setTextOff(this.getOnOffText());
        }

        if (this.switchView != null) {
            this.switchView.setTextOn(this.getOnOffText());
        }

        this.getLabel().setText(this.getLabelText());
        // Pushes the current outputEnabled and busy state onto the freshly attached views.
        this.refresh();
    }

    @Override
    public void refresh() {
        if (this.switchView != null) {
            this.switchView.setChecked(this.outputEnabled);
        }
        this.setBusy(this.updating);
        this.getLabel().setText(this.getLabelText());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(buttonView, "buttonView");

        Logger.log("onChecked changed " + buttonView + " : " + isChecked);

        boolean sourceValue = this.getSourceValue();
        // A change that already equals the source value needs no dialog. This also stops the
        // setChecked calls in refresh and revertToSource from opening a new dialog when they
        // restore the source value.
        if (isChecked == sourceValue) {
            return;
        }


        // While a change is in flight the switch is disabled, and any further callback, such as
        // one from refresh, is dropped here.
        if (this.updating) {
            return;
        }

        this.outputEnabled = isChecked;
        // The dialog cannot be dismissed, so exactly one of its buttons decides. Cancel restores
        // the source value. OK passes the requested value to applyValue and leaves the control
        // busy until bind sees the source match.
        this.setBusy(true);
        (new MaterialDialog.Builder(this.getActivity()))
                .title(R.string.outputs_change_dialog_title)
                .content(this.getDialogMessageId())
                .positiveText(R.string.outputs_change_dialog_ok)
                .negativeText(R.string.outputs_change_dialog_cancel)
                .cancelable(false)
                .onNegative((dialog, which) -> StatefulOutputControl.this.revertToSource())
                .onPositive((dialog, which) -> StatefulOutputControl.this.applyValue(StatefulOutputControl.this.getEnabled()))
                .show();
    }

    public abstract String getLabelText();

    /**
     * Holds the requested value while updating, and otherwise the last value synced from the
     * source.
     */
    public final boolean getEnabled() {
        return this.outputEnabled;
    }

    protected abstract boolean getSourceValue();

    public abstract String getOnOffText();

    protected abstract void applyValue(boolean value);

    @Override
    public String toString() {
        return "AbstractStatefulOutputControl{label=" + this.getLabel() + ", ctx=" + this.getActivity() + ", outputsState=" + this.getOutputsState() + ", outputEnabled=" + this.outputEnabled + "}";
    }

    /**
     * Clears busy first, then sets outputEnabled and the switch back to the source value.
     */
    protected final void revertToSource() {
        this.setBusy(false);
        // The following setChecked triggers onCheckedChanged with the source value, which returns
        // early, so no new dialog opens.
        this.outputEnabled = this.getSourceValue();

        if (this.switchView != null) {
            this.switchView.setChecked(this.getSourceValue());
        }
    }

    /**
     * Subclasses may override this to show a different confirmation message.
     */
    protected int getDialogMessageId() {
        return R.string.outputs_change_dialog_message;
    }

    /**
     * Marks this control as busy, disabling and dimming its switch while busy.
     */
    protected final void setBusy(boolean busy) {
        this.updating = busy;

        // The busy flag is recorded even before views are attached, so bind and onCheckedChanged
        // behave correctly without a switch.
        if (this.switchView == null) {
            return;
        }

        if (this.switchView != null) {
            // The switch is enabled only when neither busy nor disabled. For example, busy false
            // with isDisabled true still leaves it disabled.
            this.switchView.setEnabled((!busy && !this.isDisabled()));
        }

        if (this.switchView != null) {
            // Dimmed to half opacity while busy, and fully opaque otherwise.
            this.switchView.setAlpha((float) (busy ? 0.5D : 1.0D));
        }
    }
}
