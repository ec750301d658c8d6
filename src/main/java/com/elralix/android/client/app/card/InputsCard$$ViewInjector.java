/*
 * Binds an InputsCard's list to the inputList view and its time text to updatedTimeText, and
 * findRequiredView fails when either is missing; reset nulls both.
 */
package com.elralix.android.client.app.card;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.linearlistview.LinearListView;
import com.elralix.xgps.client.app.R;

public class InputsCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InputsCard target, Object source) {
    target.list = (LinearListView) finder.findRequiredView(source, R.id.inputList, "field 'list'");
    target.updatedTimeText = (TextView) finder.findRequiredView(source, R.id.updatedTimeText, "field 'updatedTimeText'");
  }

  public static void reset(InputsCard target) {
    target.list = null;
    target.updatedTimeText = null;
  }
}
