/*
 * Callback that takes a view and its window insets and returns insets.
 */
package app.core;

import androidx.core.view.WindowInsetsCompat;

import android.view.View;

public interface InsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
