/*
 * Binds an EventHistoryPanePresenter: the base secondaryDrawer first, then the period RadioGroup
 * and the sticky event list, and routes clicks on the list button to ListEventsClickListener for
 * the target. reset clears the base field and both lists but leaves the button's click listener in
 * place.
 */
package com.elralix.android.client.app.view;

import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EventHistoryPanePresenter$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EventHistoryPanePresenter target, Object source) {
    DailyPanePresenter$$ViewInjector.inject(finder, target, source);
    target.eventHistoryPeriodGroup = (RadioGroup) finder.findRequiredView(source, R.id.eventHistoryPeriodGroup, "field 'eventHistoryPeriodGroup'");
    target.eventHistoryList = (StickyListHeadersListView) finder.findRequiredView(source, R.id.eventHistoryList, "field 'eventHistoryList'");
    finder.findRequiredView(source, R.id.eventHistoryListButton, "method 'listEvents'")
        .setOnClickListener(new ListEventsClickListener(target));
  }

  public static void reset(EventHistoryPanePresenter target) {
    DailyPanePresenter$$ViewInjector.reset(target);
    target.eventHistoryPeriodGroup = null;
    target.eventHistoryList = null;
  }
}
