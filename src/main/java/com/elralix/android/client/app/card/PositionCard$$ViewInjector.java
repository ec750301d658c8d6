/*
 * Looks up the five position text views (signal level, speed, update time, coordinates, direction)
 * in a layout source and assigns each to the matching card field. findRequiredView fails on any
 * missing id. reset nulls all five so the card releases the views.
 */
package com.elralix.android.client.app.card;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class PositionCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, PositionCard target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gpsSignalLevelText, "field 'gpsSignalLevelText'");
    target.gpsSignalLevelText = (TextView) view;
    view = finder.findRequiredView(source, R.id.gpsSpeedText, "field 'gpsSpeedText'");
    target.gpsSpeedText = (TextView) view;
    view = finder.findRequiredView(source, R.id.updatedTimeText, "field 'updatedTimeText'");
    target.updatedTimeText = (TextView) view;
    view = finder.findRequiredView(source, R.id.coordinatesText, "field 'coordinatesText'");
    target.coordinatesText = (TextView) view;
    view = finder.findRequiredView(source, R.id.directionText, "field 'directionText'");
    target.directionText = (TextView) view;
  }

  public static void reset(PositionCard target) {
    target.gpsSignalLevelText = null;
    target.gpsSpeedText = null;
    target.updatedTimeText = null;
    target.coordinatesText = null;
    target.directionText = null;
  }
}
