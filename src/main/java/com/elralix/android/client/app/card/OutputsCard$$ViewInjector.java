/*
 * Looks up the output list and the updated-time text in a layout source and assigns them to the
 * outputs card. reset sets both back to null to drop the view references.
 */
package com.elralix.android.client.app.card;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linearlistview.LinearListView;
import com.elralix.xgps.client.app.R;

public class OutputsCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, OutputsCard target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.outputList, "field 'list'");
    target.list = (LinearListView) view;
    view = finder.findRequiredView(source, R.id.updatedTimeText, "field 'updatedTimeText'");
    target.updatedTimeText = (TextView) view;
  }

  public static void reset(OutputsCard target) {
    target.list = null;
    target.updatedTimeText = null;
  }
}
