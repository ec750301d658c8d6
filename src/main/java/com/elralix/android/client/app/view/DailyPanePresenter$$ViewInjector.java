/*
 * Binds the secondaryDrawer ViewFlipper of a DailyPanePresenter from the source through the
 * finder, which requires the view, and reset sets it back to null; the subclass injectors call
 * both first.
 */
package com.elralix.android.client.app.view;

import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class DailyPanePresenter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DailyPanePresenter target, Object source) {
    target.secondaryDrawer = (ViewFlipper) finder.findRequiredView(source, R.id.secondaryDrawer, "field 'secondaryDrawer'");
  }

  public static void reset(DailyPanePresenter target) {
    target.secondaryDrawer = null;
  }
}
