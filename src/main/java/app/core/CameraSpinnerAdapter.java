/*
 * Spinner adapter that lists camera names behind a placeholder row at position 0 that cannot be
 * selected. getCount adds one row for the placeholder, getItem shifts positions back by one into
 * the camera list, and isEnabled turns off position 0. getView and getDropDownView both show
 * placeholder text at position 0 and a name built by formatName everywhere else. The dropdown also
 * greys the placeholder label.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

import java.util.List;

public final class CameraSpinnerAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy; getItem casts its entries to String.
     */
    private final List _cameras;

    public CameraSpinnerAdapter(List cameraList) {
        Intrinsics.checkNotNullParameter(cameraList, "cameraList");
        this._cameras = cameraList;
    }

    /**
     * Names with no underscore come back unchanged, and that underscore check is case-sensitive.
     * The exact ids "front_camera" and "inward_camera" map to their own localized strings. Other
     * ids that contain "channel" or "camera" in any case get a default-name prefix. Anything else
     * just has its underscores turned into spaces, so "rear_view" becomes "rear view".
     */
    private final String formatName(String str, Resources resources) {
        if (StringsKt.contains(str, "_", false)) {
            if (Intrinsics.areEqual(str, "front_camera")) {
                String string = resources.getString(R.string.frontCamera);
                Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.frontCamera)");
                str = string;
            } else if (Intrinsics.areEqual(str, "inward_camera")) {
                String string2 = resources.getString(R.string.invardCamera);
                Intrinsics.checkNotNullExpressionValue(string2, "resources.getString(R.string.invardCamera)");
                str = string2;
            } else if (StringsKt.contains(str, "channel", true) || StringsKt.contains(str, "camera", true)) {
                String string3 = resources.getString(R.string.defaultNameCamera);
                Intrinsics.checkNotNullExpressionValue(string3, "resources.getString(R.string.defaultNameCamera)");
                // replaceBefore swaps the text before the first underscore for the default name,
                // and then every underscore becomes a space. For example, "channel_2" becomes the
                // default name, a space and "2".
                str = StringsKt.replace(StringsKt.replaceBefore(str, "_", string3, str), "_", " ", false);
            } else {
                str = StringsKt.replace(str, "_", " ", false);
            }
        }
        return str;
    }

    // Position 0 is the hint entry, so camera entries are shifted by one
    @Override // android.widget.Adapter
    public String getItem(int i) {
        return (String) this._cameras.get(i - 1);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return i;
    }

    @Override // android.widget.SpinnerAdapter
    public View getDropDownView(int i, View view, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflates only when there is no recycled view to reuse; attachToRoot is false because the
        // spinner adds the row itself.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_streaming_spinner_dropdown, parent, false);
        }
        int labelId = ViewIds.itemLabel;
        View labelView = view.findViewById(labelId);
        // Recycled rows may carry either colour, so both branches set it explicitly.
        if (i == 0) {
            ((TextView) labelView).setTextColor(parent.getContext().getColor(R.color.text_color_grey));
        } else {
            ((TextView) labelView).setTextColor(parent.getContext().getColor(R.color.text_color_black));
        }
        // Position 0 is checked before getItem is called, because getItem(0) would read index -1
        // and throw. The dropdown placeholder uses hint text, which differs from the text getView
        // shows.
        CharSequence text = i == 0 ? parent.getContext().getText(R.string.cameraHintMenu) : formatName(getItem(i), parent.getContext().getResources());
        Intrinsics.checkNotNullExpressionValue(text, "if (position == 0) paren\u2026parent.context.resources)");
        View textView = view.findViewById(labelId);
        ((TextView) textView).setText(text);
        return view;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_streaming_spinner_item, parent, false);
        }
        CharSequence text = i == 0 ? parent.getContext().getText(R.string.cameraSelectMenu) : formatName(getItem(i), parent.getContext().getResources());
        Intrinsics.checkNotNullExpressionValue(text, "if (position == 0) paren\u2026parent.context.resources)");
        View labelView = view.findViewById(ViewIds.itemLabel);
        ((TextView) labelView).setText(text);
        return view;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        // One extra row for the placeholder, so an empty camera list still yields a count of 1.
        return this._cameras.size() + 1;
    }

    @Override // android.widget.ListAdapter
    public boolean isEnabled(int i) {
        // Stops the placeholder from being picked in the dropdown.
        return i != 0;
    }
}
