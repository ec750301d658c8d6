/*
 * Clears the error shown on an EditText as soon as its text changes. It is attached to a field
 * after a failed validation has set an error on it. The before- and after-change callbacks only
 * check that their argument is not null. onTextChanged removes the error marker on every edit,
 * whatever changed.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

public final class ClearErrorWatcher implements TextWatcher {
    final EditText editText;

    ClearErrorWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Intrinsics.checkNotNullParameter(s, "s");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Intrinsics.checkNotNullParameter(s, "s");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Intrinsics.checkNotNullParameter(s, "s");
        // Runs on every keystroke, so one edit after a validation failure removes the error
        // marker.
        editText.setError(null);
    }
}
