package app.core;

import com.elralix.xgps.client.app.R;

/**
 * View ids of the spinner form field (SpinnerField, layout field_spinner).
 */
public final class FieldIds {

    private FieldIds() {
    }

    public static final int fieldLabel = R.id.fieldLabel;
    public static final int fieldSpinner = R.id.fieldSpinner;
}
