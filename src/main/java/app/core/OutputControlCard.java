/*
 * A card that gives one tracker output an on and an off button. attachLabel sets the label text,
 * enables both buttons only when the card is not disabled, and binds their clicks to con and coff.
 * Each of these opens a non-cancelable confirmation dialog. Only the OK button goes on to
 * setOutputState, which sends an OutputSetRequest through the shared ApiClient. OutputSetCallback
 * handles the reply.
 */
package app.core;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.elralix.android.client.app.api.tracker.output.OutputSetRequest;
import com.elralix.android.client.app.entity.tracker.OutputsState;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.xgps.client.app.R;

public final class OutputControlCard extends OutputLabelViewHolder {
    public static final Companion Companion = new Companion(null);
    /**
     * One-based or zero-based is not fixed here; the value goes unchanged into the label text, the
     * dialog messages and the request.
     */
    private final int outputIndex;

    /**
     * The base constructor runs before the null checks, so it receives ctx, outputsState and api
     * before they are validated.
     */
    public OutputControlCard(Activity ctx, OutputsState outputsState, boolean disabled, ApiClient api, int trackerId, int outputIndex) {
        super(ctx, outputsState, disabled, api, trackerId);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(outputsState, "outputsState");
        Intrinsics.checkNotNullParameter(api, "api");
        this.outputIndex = outputIndex;
    }

    /**
     * Static entry point used by the dialog callbacks to reach the private sender.
     */
    public static final void setOutputState(OutputControlCard onOff, boolean enable) {
        onOff.sendOutputRequest(enable);
    }

    private final void sendOutputRequest(boolean enable) {
        // The request carries the current session key, the tracker id and this card's output index.
        // The reply is handled by OutputSetCallback.
        OutputSetRequest outputSetRequest = new OutputSetRequest(getApi().getSessionKey(), getTrackerId(), outputIndex, enable);
        getApi().send(outputSetRequest, new OutputSetCallback(getActivity()));
    }

    @Override
    public int getCount() {
        // Returns a layout resource id rather than an item count.
        return R.layout.card_output_stateless_item;
    }

    @Override
    public int getOffset() {
        return 1;
    }

    @Override
    public void bind(SourceState newState) {
    }

    @Override
    public void attachLabel(View parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        super.attachLabel(parent);

        Logger.log("Setting views for output control " + this);

        // The label reads the outputs_card_stateless_output string filled with the output index,
        // so output 2 shows that string formatted with 2.
        getLabel().setText(DisplayFormatter.formatResource(getActivity(), R.string.outputs_card_stateless_output, Integer.valueOf(outputIndex)));

        // The button is looked up twice, once to set its enabled state and once to bind the click
        // handler.
        int swiOn_id = ViewIds.outputSwitchOn;
        ((Button) parent.findViewById(swiOn_id)).setEnabled(!isDisabled());
        Button button = (Button) parent.findViewById(swiOn_id);
        Intrinsics.checkNotNullExpressionValue(button, "parent.outputSwitchOn");
        // Adapts a view click to Function1 for ClickUtils; invoke returns Unit so it fits the
        // Kotlin function type.
        final class OnSwitchOnClick extends Lambda implements Function1 {
            OnSwitchOnClick() {
                super(1);
            }

            public final void onClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                con();
            }

            @Override
            public Object invoke(Object obj) {
                onClick((View) obj);
                return Unit.INSTANCE;
            }
        }
        // A click only opens the confirmation dialog; nothing is sent until OK is pressed.
        ClickUtils.click(button, new OnSwitchOnClick());

        // Same setup as the on button, but bound to coff, which ends up sending false.
        int swiOff_id = ViewIds.outputSwitchOff;
        ((Button) parent.findViewById(swiOff_id)).setEnabled(!isDisabled());
        Button button1 = (Button) parent.findViewById(swiOff_id);
        Intrinsics.checkNotNullExpressionValue(button1, "parent.outputSwitchOff");
        final class OnSwitchOffClick extends Lambda implements Function1 {
            OnSwitchOffClick() {
                super(1);
            }

            public final void onClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                coff();
            }

            @Override
            public Object invoke(Object obj) {
                onClick((View) obj);
                return Unit.INSTANCE;
            }
        }
        ClickUtils.click(button1, new OnSwitchOffClick());
    }

    @Override
    public void refresh() {
    }

    public final void coff() {
        // cancelable(false) stops the dialog from being dismissed by tapping outside or pressing
        // back, so only OK or Cancel close it. Only onPositive is overridden, so Cancel sends
        // nothing.
        new MaterialDialog.Builder(getActivity()).title(R.string.outputs_change_dialog_title).content(DisplayFormatter.formatResource(getActivity(), R.string.outputs_stateless_off_dialog_message, outputIndex)).positiveText(android.R.string.ok).negativeText(android.R.string.cancel).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        OutputControlCard.setOutputState(OutputControlCard.this, false);
                    }
                }).show();
    }

    public final void con() {
        // Mirrors coff with the on message, sending true on OK.
        new MaterialDialog.Builder(getActivity()).title(R.string.outputs_change_dialog_title).content(DisplayFormatter.formatResource(getActivity(), R.string.outputs_stateless_on_dialog_message, outputIndex)).positiveText(android.R.string.ok).negativeText(android.R.string.cancel).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        OutputControlCard.setOutputState(OutputControlCard.this, true);
                    }
                }).show();
    }

    /**
     * Holds no members; the public constructor takes a DefaultConstructorMarker that may be null
     * and delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
