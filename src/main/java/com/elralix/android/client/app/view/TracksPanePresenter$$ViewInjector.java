/*
 * Binds a TracksPanePresenter: the base secondaryDrawer first, then the track period RadioGroup
 * and the sticky track list, and routes list button clicks to ListTracksClickListener. reset
 * clears the base field and both lists, leaving the button's listener set.
 */
package com.elralix.android.client.app.view;

import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TracksPanePresenter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TracksPanePresenter target, Object source) {
    DailyPanePresenter$$ViewInjector.inject(finder, target, source);
    target.trackPeriodGroup = (RadioGroup) finder.findRequiredView(source, R.id.trackPeriodGroup, "field 'trackPeriodGroup'");
    target.tracksList = (StickyListHeadersListView) finder.findRequiredView(source, R.id.tracksList, "field 'tracksList'");
    finder.findRequiredView(source, R.id.tracksListButton, "method 'listTracks'")
        .setOnClickListener(new ListTracksClickListener(target));
  }

  public static void reset(TracksPanePresenter target) {
    DailyPanePresenter$$ViewInjector.reset(target);
    target.trackPeriodGroup = null;
    target.tracksList = null;
  }
}
