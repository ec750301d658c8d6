/*
 * Binds the icon ImageView and title TextView of a DrawerMenuItemHelper through the finder, which
 * requires both views to exist in the source; reset sets both fields back to null.
 */
package com.elralix.android.client.app.view;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class DrawerMenuItemHelper$$ViewInjector implements ButterKnife.Injector<DrawerMenuItemHelper> {
  @Override public void inject(ButterKnife.Finder finder, final DrawerMenuItemHelper target, Object source) {
    target.icon = (ImageView) finder.findRequiredView(source, R.id.navigationDrawerItemIcon, "field 'icon'");
    target.title = (TextView) finder.findRequiredView(source, R.id.navigationDrawerItemTitle, "field 'title'");
  }

  @Override public void reset(DrawerMenuItemHelper target) {
    target.icon = null;
    target.title = null;
  }
}
