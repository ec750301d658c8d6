/*
 * Callback given the clicked MenuItem; unlike PopupMenuHelper's nested listener, it returns
 * nothing.
 */
package app.core;

import android.view.MenuItem;

public interface OnMenuItemClickListener {

    void onMenuItemClick(MenuItem item);
}
