/*
 * Sets the four view fields of a BatteryCard from views found by id in source; findRequiredView
 * fails with the field name when one is missing. reset clears all four back to null.
 */
package com.elralix.android.client.app.card;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class BatteryCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BatteryCard target, Object source) {
    target.chargeLevelText = (TextView) finder.findRequiredView(source, R.id.chargeLevelText, "field 'chargeLevelText'");
    target.chargeLevelIcon = (ImageView) finder.findRequiredView(source, R.id.chargeLevelIcon, "field 'chargeLevelIcon'");
    target.boardVoltageText = (TextView) finder.findRequiredView(source, R.id.boardVoltageText, "field 'boardVoltageText'");
    target.updatedTimeText = (TextView) finder.findRequiredView(source, R.id.updatedTimeText, "field 'updatedTimeText'");
  }

  public static void reset(BatteryCard target) {
    target.chargeLevelText = null;
    target.chargeLevelIcon = null;
    target.boardVoltageText = null;
    target.updatedTimeText = null;
  }
}
