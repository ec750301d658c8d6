/*
 * Builds a popup menu anchored to a view from AppCompat's MenuBuilder and MenuPopupHelper. The
 * constructors create the menu, send item selections to the nested OnMenuItemClickListener, and
 * set gravity and style. Callers then fill the menu through inflate or getMenu, set a listener and
 * call show.
 */
package app.core;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

public class PopupMenuHelper {

    private final Context context;
    private final View anchorView;
    private final androidx.appcompat.view.menu.MenuBuilder menu;
    final androidx.appcompat.view.menu.MenuPopupHelper menuPopup;
    /**
     * The field is read on each selection, so it can be set or replaced at any time after
     * construction.
     */
    OnMenuItemClickListener listener;

    /**
     * Inside this class this nested interface hides the top-level
     * app.core.OnMenuItemClickListener; the field and the setter use this boolean-returning
     * version.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public PopupMenuHelper(Context context, View anchor) {
        this(context, anchor, 0);
    }

    public PopupMenuHelper(Context context, View anchor, int gravity) {
        // Uses AppCompat's popupMenuStyle theme attribute, with 0 as the fallback style resource.
        this(context, anchor, gravity, androidx.appcompat.R.attr.popupMenuStyle, 0);
    }

    public PopupMenuHelper(Context context, View anchor, int gravity,
            int defaultStyle, int defaultStyleResource) {
        this.context = context;
        anchorView = anchor;

        menu = new androidx.appcompat.view.menu.MenuBuilder(context);
        menu.setCallback(new androidx.appcompat.view.menu.MenuBuilder.Callback() {
            @Override public boolean onMenuItemSelected(androidx.appcompat.view.menu.MenuBuilder menu, MenuItem item) {
                // With no listener set this returns false, so the selection is reported as not
                // handled.
                return listener != null && listener.onMenuItemClick(item);
            }

            @Override public void onMenuModeChange(androidx.appcompat.view.menu.MenuBuilder menu) {
            }
        });

        menuPopup = new androidx.appcompat.view.menu.MenuPopupHelper(
                context, menu, anchor, false, defaultStyle, defaultStyleResource);
        menuPopup.setGravity(gravity);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                PopupMenuHelper.this.getClass();
            }
        });
    }

    public Menu getMenu() {
        return menu;
    }

    public MenuInflater getMenuInflater() {
        // A new SupportMenuInflater is created on every call.
        return new androidx.appcompat.view.SupportMenuInflater(context);
    }

    /**
     * Inflating adds the resource's items to the existing menu, so repeated calls add more items.
     */
    public void inflate(int menuRes) {
        getMenuInflater().inflate(menuRes, menu);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Shows the same menu object each time, so items added before any earlier show remain.
        menuPopup.show();
    }
}
