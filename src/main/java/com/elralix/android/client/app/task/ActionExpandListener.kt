/*
 * Menu item expand listener that returns true for both expand and collapse, so the item's action
 * view can always open and close.
 */
package com.elralix.android.client.app.task

import androidx.core.view.MenuItemCompat as MenuItemHelper

import android.view.MenuItem

class ActionExpandListener internal constructor() : MenuItemHelper.OnActionExpandListener {
    override fun onMenuItemActionCollapse(item: MenuItem) = true

    override fun onMenuItemActionExpand(item: MenuItem) = true

}
