/*
 * Declares a layout callback that takes a parent view, its four bounds, a layout spec and an int
 * array.
 */
package app.core;

import android.view.View;

public interface ViewLayoutCallback extends NestedLayoutListener {

    void onViewLayout(View parentLayer, int parentLeft, int parentTop, int parentRight,
                      int parentBottom, int layoutSpec, int[] outFrameArray);
}
