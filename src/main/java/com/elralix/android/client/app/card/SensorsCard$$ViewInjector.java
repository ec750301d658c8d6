/*
 * Looks up the sensor list and the updated-time text in a layout source and assigns them to the
 * sensors card. reset clears both fields so the card stops holding the views.
 */
package com.elralix.android.client.app.card;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linearlistview.LinearListView;
import com.elralix.xgps.client.app.R;

public class SensorsCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, SensorsCard target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sensorList, "field 'list'");
    target.list = (LinearListView) view;
    view = finder.findRequiredView(source, R.id.updatedTimeText, "field 'updatedTimeText'");
    target.updatedTimeText = (TextView) view;
  }

  public static void reset(SensorsCard target) {
    target.list = null;
    target.updatedTimeText = null;
  }
}
