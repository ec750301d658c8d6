/*
 * Declares what an action bar presenter offers: installing a menu with a callback, reading the
 * overflow, menu, search and saved-state flags, collapsing an action view, setting menu
 * visibility, dismissing the menu, and setting the window callback and title.
 */
package app.core;

import android.view.Menu;
import android.view.Window;

import androidx.appcompat.view.menu.MenuPresenter;

public interface ActionBarPresenter {
    void initMenu(Menu menu, MenuPresenter.Callback callback);

    boolean hasOverflowButton();

    void collapseActionView();

    boolean isMenuPrepared();

    boolean isOverflowMenuShowing();

    boolean isSearchShowing();

    boolean isStateSaved();

    void setMenuVisibility(int i);

    void dismissMenu();

    void setWindowCallback(Window.Callback callback);

    void setWindowTitle(CharSequence charSequence);
}
