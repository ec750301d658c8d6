/*
 * Binds the five views of a TrackerStatePanelPresenter, the tracker label, state panel, updated
 * time, GPS signal level and GPS speed texts, through the finder, which requires each view to
 * exist. reset sets the same five fields back to null.
 */
package com.elralix.android.client.app.view;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class TrackerStatePanelPresenter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TrackerStatePanelPresenter target, Object source) {
    target.trackerLabel = (TextView) finder.findRequiredView(source, R.id.trackerLabelText, "field 'trackerLabel'");
    // The panel is kept as a plain View, so no cast is needed.
    target.trackerStatePanel = finder.findRequiredView(source, R.id.trackerStatePanel, "field 'trackerStatePanel'");
    target.updatedTimeText = (TextView) finder.findRequiredView(source, R.id.updatedTimeText, "field 'updatedTimeText'");
    target.gpsSignalLevelText = (TextView) finder.findRequiredView(source, R.id.gpsSignalLevelText, "field 'gpsSignalLevelText'");
    target.gpsSpeedText = (TextView) finder.findRequiredView(source, R.id.gpsSpeedText, "field 'gpsSpeedText'");
  }

  public static void reset(TrackerStatePanelPresenter target) {
    target.trackerLabel = null;
    target.trackerStatePanel = null;
    target.updatedTimeText = null;
    target.gpsSignalLevelText = null;
    target.gpsSpeedText = null;
  }
}
