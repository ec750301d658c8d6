/*
 * Form field that shows an editable text box and keeps its text in a storage map shared by field
 * id. bind prepares a possibly recycled view: it sets the length limit, swaps the old TextWatcher
 * for a new one, shows or hides the label, and fills the text. The text comes from storage if
 * present, otherwise from the initial value. Each edit is written back to storage. hasError checks
 * the text against maxLength and records the result in errorShown. bind shows the error from that
 * flag, and the first edit after an error hides it again.
 */
package app.core;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public class EditableTextField extends FieldEntryComponent implements FieldComponent {
    private final boolean enabled;
    /**
     * Maps field id to current text; bind reads it back, so the text survives rebinding and view
     * recycling.
     */
    private Map storage;
    private int maxLength;
    private final String value;
    /**
     * Set by hasError and cleared by the first edit after it; bind uses it to decide whether the
     * error view is visible.
     */
    private boolean errorShown;

    @Override
    public boolean hasError() {
        // Recomputed on each call from the current text, e.g. maxLength 5 and stored "abcdef"
        // gives true.
        this.errorShown = this.isOverLimit();
        return this.errorShown;
    }

    @Override
    public void bind(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        ((EditText)view.findViewById(ViewIds2.fieldValue)).setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        // The previous watcher lives in the EditText's tag; removing it stops a recycled view from
        // still writing into another field's storage entry.
        Object tag = ((EditText)view.findViewById(ViewIds2.fieldValue)).getTag();
        TextWatcher old = tag instanceof TextWatcher ? (TextWatcher)tag : null;
        if (old != null) {
            ((EditText)view.findViewById(ViewIds2.fieldValue)).removeTextChangedListener(old);
        }

        // An empty label hides the label view instead of leaving a blank line.
        if (this.getLabel().length() == 0) {
            ((TextView)view.findViewById(ViewIds2.fieldLabel)).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(ViewIds2.fieldLabel)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(ViewIds2.fieldLabel)).setText((CharSequence)this.getLabel());
        }

        ((EditText)view.findViewById(ViewIds2.fieldValue)).setText(Editable.Factory.getInstance().newEditable(""));
        // The box was cleared just before, so a recycled view holds no leftover text. A stored
        // entry wins over the initial value even when it is an empty string, which leaves the box
        // empty.
        String text = this.value;
        String stored = this.getStoredValue();
        if (stored != null) {
            text = stored;
        }

        if (!TextUtils.isEmpty((CharSequence)text)) {
            ((EditText)view.findViewById(ViewIds2.fieldValue)).setText(Editable.Factory.getInstance().newEditable(text));
        }

        ((EditText)view.findViewById(ViewIds2.fieldValue)).setEnabled(this.enabled);
        // Writes every edit to storage and hides a shown error once the user types.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Intrinsics.checkNotNullParameter(s, "s");
                // Every change is stored, including deletion down to an empty string.
                EditableTextField.this.getStorage().put(EditableTextField.this.getFieldId(), s.toString());
                if (EditableTextField.this.isErrorShown()) {
                    EditableTextField.this.setErrorShown(false);
                    EditableTextField.this.updateErrorView(false, view);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Intrinsics.checkNotNullParameter(s, "s");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Intrinsics.checkNotNullParameter(s, "s");
            }
        };
        ((EditText)view.findViewById(ViewIds2.fieldValue)).addTextChangedListener(watcher);
        ((EditText)view.findViewById(ViewIds2.fieldValue)).setTag(watcher);
        // Restores the error state, so an error flagged by hasError before rebinding stays
        // visible.
        this.updateErrorView(this.errorShown, view);
    }

    @Override
    public int getViewType() {
        return R.layout.field_editable_text;
    }

    /**
     * Includes the mutable errorShown and storage contents, so equality and hash change after
     * hasError or after typing.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof EditableTextField)) {
            return false;
        } else if (!super.equals(other)) {
            return false;
        } else if (!Intrinsics.areEqual(this.value, ((EditableTextField)other).value)) {
            return false;
        } else if (this.enabled != ((EditableTextField)other).enabled) {
            return false;
        } else if (!Intrinsics.areEqual(this.storage, ((EditableTextField)other).storage)) {
            return false;
        } else if (this.maxLength != ((EditableTextField)other).maxLength) {
            return false;
        } else {
            return this.errorShown == ((EditableTextField)other).errorShown;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null initial value contributes 0.
        result = result * 31 + (this.value == null ? 0 : this.value.hashCode());
        result = result * 31 + Boolean.hashCode(this.enabled);
        result = result * 31 + this.storage.hashCode();
        result = result * 31 + this.maxLength;
        result = result * 31 + Boolean.hashCode(this.errorShown);
        return result;
    }

    public EditableTextField(String fieldId, String label, String value, boolean enabled, Map storage, int maxLength) {
        super(fieldId, label);
        this.enabled = enabled;
        this.storage = storage;
        this.maxLength = maxLength;
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(storage, "storage");
        this.value = value;
    }

    /**
     * Uses the stored text, falling back to the initial value when no String is stored. Example:
     * maxLength 3, nothing stored, value "abcd" gives 4 > 3, so true. With both null the result is
     * false.
     */
    protected final boolean isOverLimit() {
        String val = this.getStoredValue();
        if (val == null) {
            val = this.value;
        }

        return val != null && val.length() > this.maxLength;
    }

    public final String getStoredValue() {
        Object stored = this.storage.get(this.getFieldId());
        // A non-String entry under this id counts as absent and yields null.
        return stored instanceof String ? (String)stored : null;
    }

    public final boolean isErrorShown() {
        return this.errorShown;
    }

    // Default-argument constructor: without a maximum length, maxLength is 1024.
    public EditableTextField(String fieldId, String label, String value, boolean enabled, Map storage) {
        // Example: a field built this way accepts up to 1024 characters and reports an error only
        // above that.
        this(fieldId, label, value, enabled, storage, 1024);
    }

    public String getErrorMessage(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // Fills the message placeholder with maxLength as decimal text, e.g. 1024 becomes "1024".
        String message = ctx.getString(R.string.errorMaxFieldLength, new Object[]{String.valueOf(this.maxLength)});
        Intrinsics.checkNotNullExpressionValue(message, "ctx.getString(R.string.e…th, maxLength.toString())");
        return message;
    }

    public final Map getStorage() {
        return this.storage;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setErrorShown(boolean errorShown) {
        this.errorShown = errorShown;
    }

    public final void updateErrorView(boolean visible, View fieldView) {
        Intrinsics.checkNotNullParameter(fieldView, "fieldView");
        TextView errorView = (TextView)fieldView.findViewById(ViewIds2.fieldError);
        if (errorView != null) {
            // Hidden means INVISIBLE rather than GONE, so the error view keeps its space and the
            // layout does not shift when it toggles.
            errorView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        // The message text is set only when showing, resolved through the field view's own
        // context.
        if (visible) {
            TextView errorText = (TextView)fieldView.findViewById(ViewIds2.fieldError);
            Context context = fieldView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "fieldView.context");
            errorText.setText((CharSequence)this.getErrorMessage(context));
        }

    }
}
