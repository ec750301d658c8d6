/*
 * Sets GsmCard's four view fields from views found by id in source, and reset clears them.
 * roamingText takes no cast because its field is a plain View.
 */
package com.elralix.android.client.app.card;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class GsmCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GsmCard target, Object source) {
    target.signalText = (TextView) finder.findRequiredView(source, R.id.signalText, "field 'signalText'");
    target.operatorText = (TextView) finder.findRequiredView(source, R.id.operatorText, "field 'operatorText'");
    target.roamingText = finder.findRequiredView(source, R.id.roamingText, "field 'roamingText'");
    target.updatedTimeText = (TextView) finder.findRequiredView(source, R.id.updatedTimeText, "field 'updatedTimeText'");
  }

  public static void reset(GsmCard target) {
    target.signalText = null;
    target.operatorText = null;
    target.roamingText = null;
    target.updatedTimeText = null;
  }
}
