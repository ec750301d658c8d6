/*
 * Binds a FuelCard's list to the fuelList view and its time text to updatedTimeText, and
 * findRequiredView fails when either is absent; reset nulls both.
 */
package com.elralix.android.client.app.card;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.linearlistview.LinearListView;
import com.elralix.xgps.client.app.R;

public class FuelCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FuelCard target, Object source) {
    target.list = (LinearListView) finder.findRequiredView(source, R.id.fuelList, "field 'list'");
    target.updatedTimeText = (TextView) finder.findRequiredView(source, R.id.updatedTimeText, "field 'updatedTimeText'");
  }

  public static void reset(FuelCard target) {
    target.list = null;
    target.updatedTimeText = null;
  }
}
