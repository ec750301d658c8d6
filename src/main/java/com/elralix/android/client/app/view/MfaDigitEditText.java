/*
 * Makes a row of one-digit fields act as a single code entry. Each field watches its own text, and
 * once it holds exactly one character it hands focus to the next field in focus order, if that
 * field is also one of these. A delete pressed in an empty field clears the previous such field
 * and focuses it. The fields share no state, and their order is whatever focusSearch finds in the
 * layout.
 */
package com.elralix.android.client.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * One digit of the MFA code: a typed digit moves the focus on to the next field, and delete in an
 * empty field moves it back.
 */
public class MfaDigitEditText extends EditText {

    public MfaDigitEditText(Context context) {
        this(context, null);
    }

    public MfaDigitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only exactly one character moves focus on: an emptied field or a longer paste
                // stays put. Text set in code triggers this too.
                if (s.length() == 1) {
                    View next = focusSearch(View.FOCUS_FORWARD);
                    if (next instanceof MfaDigitEditText) {
                        next.requestFocus();
                    }
                }
            }
        });
        setOnKeyListener((v, keyCode, event) -> {
            // Acting only on ACTION_DOWN moves back once per press, not again on release. A field
            // that still holds text falls through to normal deletion.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && length() == 0) {
                View previous = focusSearch(View.FOCUS_BACKWARD);
                if (previous instanceof MfaDigitEditText) {
                    ((MfaDigitEditText) previous).setText("");
                    previous.requestFocus();
                    // Consuming the key keeps the default handler from acting on it as well.
                    return true;
                }
            }
            return false;
        });
    }

    /** The typed digit, or an empty string. */
    public String getDigit() {
        // Trimming makes a blank character count as empty.
        return getText().toString().trim();
    }
}
