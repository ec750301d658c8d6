/*
 * Abstract base for views that show output labels for one tracker. The constructor stores the
 * activity, outputs state, disabled flag, ApiClient and tracker id, and subclasses read them
 * through final getters. The label TextView is not set by the constructor. attachLabel (or
 * setLabel) must run before any code calls getLabel, otherwise getLabel throws. Subclasses supply
 * bind, getCount and refresh, and may override getOffset, which defaults to 0.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elralix.android.client.app.entity.tracker.OutputsState;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.xgps.client.app.R;

public abstract class OutputLabelViewHolder
{
    private final Activity activity;
    private final OutputsState outputsState;
    private final boolean disabled;
    private final ApiClient api;
    private final int trackerId;
    /**
     * This is protected, so subclasses can read it directly and get null before attachLabel runs,
     * bypassing the check in getLabel.
     */
    protected TextView label;
    
    /**
     * A null activity, outputsState or api throws at once; trackerId and disabled are not
     * validated.
     */
    public OutputLabelViewHolder(final Activity activity, final OutputsState outputsState, final boolean disabled, final ApiClient api, final int trackerId) {
        Intrinsics.checkNotNullParameter((Object)activity, "ctx");
        Intrinsics.checkNotNullParameter((Object)outputsState, "outputsState");
        Intrinsics.checkNotNullParameter((Object)api, "api");
        this.activity = activity;
        this.outputsState = outputsState;
        this.disabled = disabled;
        this.api = api;
        this.trackerId = trackerId;
    }
    
    protected final ApiClient getApi() {
        return this.api;
    }
    
    protected final Activity getActivity() {
        return this.activity;
    }
    
    protected final TextView getLabel() {
        final TextView label = this.label;
        if (label != null) {
            return label;
        }
        // Throws UninitializedPropertyAccessException, so the following return null is never
        // reached.
        Intrinsics.throwUninitializedPropertyAccessException("label");
        return null;
    }
    
    protected final OutputsState getOutputsState() {
        return this.outputsState;
    }
    
    protected final int getTrackerId() {
        return this.trackerId;
    }
    
    protected final boolean isDisabled() {
        return this.disabled;
    }
    
    public abstract void bind(final SourceState p0);
    
    public abstract int getCount();
    
    public int getOffset() {
        return 0;
    }
    
    protected final void setLabel(final TextView label) {
        Intrinsics.checkNotNullParameter((Object)label, "<set-?>");
        this.label = label;
    }
    
    public void attachLabel(final View view) {
        Intrinsics.checkNotNullParameter((Object)view, "parent");
        // The parent view must contain R.id.outputLabel, or the next check throws.
        final TextView viewById = (TextView) view.findViewById(R.id.outputLabel);
        Intrinsics.checkNotNullExpressionValue(viewById, "parent.outputLabel");
        this.setLabel(viewById);
    }
    
    public abstract void refresh();
}
