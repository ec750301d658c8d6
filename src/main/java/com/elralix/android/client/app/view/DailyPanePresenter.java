/*
 * Base for drawer panes that choose a reporting period and show their content in a shared
 * ViewFlipper. Subclasses name three flipper children through the abstract index methods.
 * showCurrentPane resets the pane and flips to the primary child, and isShowingPane accepts any of
 * the three. getIntervalForPeriod turns the checked period button into an interval in the time
 * zone from the settings.
 */
package com.elralix.android.client.app.view;

import android.widget.ViewFlipper;

import butterknife.InjectView;

import com.elralix.android.client.app.AppContext;
import com.elralix.android.client.app.MapActivity;
import com.elralix.xgps.client.app.R;
import com.octo.android.robospice.SpiceManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

public abstract class DailyPanePresenter implements DrawerPane {
	protected final MapActivity activity;
	protected final SpiceManager spiceManager;
	protected final AppContext appState;
	@InjectView(R.id.secondaryDrawer)
	protected ViewFlipper secondaryDrawer;

	public DailyPanePresenter(MapActivity ctx,
			SpiceManager spiceManager, AppContext appState) {
		this.activity = ctx;
		this.spiceManager = spiceManager;
		this.appState = appState;
	}

	/**
	 * Returns the time interval for the selected period.
	 *
	 * @param checkedId id of the checked period button
	 * @return interval from the start of the period to its end
	 */
	protected Interval getIntervalForPeriod(int checkedId) {
		DateTimeZone timezone = appState.getSettings().timeZone;
		// Every boundary below is derived from "now" in the settings time zone, so midnights are
		// midnights in that zone.
		DateTime currentTime = new DateTime(timezone);
		DateTime startTime;
        DateTime endTime;
		switch (checkedId) {
			case R.id.periodToday :
				startTime = currentTime.withTimeAtStartOfDay();
				endTime = currentTime;
				break;
			case R.id.periodYesterday:
				// Yesterday ends one second before today's midnight, at 23:59:59, and starts at
				// that day's own midnight.
				endTime = currentTime.withTimeAtStartOfDay().minusSeconds(1);
				startTime = endTime.withTimeAtStartOfDay();
				break;
			case R.id.periodWeek:
				endTime = currentTime;
				// Starts at midnight seven days back and ends now, so it covers seven whole days
				// plus today so far.
				startTime = endTime.minusDays(7).withTimeAtStartOfDay();
				break;
			case R.id.periodCurrentMonth:
				endTime = currentTime;
				startTime = endTime.withDayOfMonth(1).withTimeAtStartOfDay();
				break;
			// One second before the first of this month falls on the last day of the previous
			// month, whose first day at midnight becomes the start; on 15 March this gives 1
			// February 00:00 to the last second of February.
			case R.id.periodLastMonth:
				startTime = currentTime.withDayOfMonth(1).withTimeAtStartOfDay();
				endTime = startTime.minusSeconds(1);
				startTime = endTime.withDayOfMonth(1).withTimeAtStartOfDay();
				break;
			default:
				// Any id not handled above throws, including -1, which a RadioGroup reports when
				// no button is checked.
				throw new IllegalArgumentException();
		}
		return new Interval(startTime, endTime);
	}

	protected abstract int getPrimaryChildIndex();

	protected abstract int getSecondaryChildIndex();

	protected abstract int getTertiaryChildIndex();

	@Override
	public void showCurrentPane(boolean showAnimation) {
		// Read before reset and the switch, so the outgoing child's animation can still be cleared
		// below.
		int oldIndex = secondaryDrawer.getDisplayedChild();
		activity.closeDrawer();
		reset();
		if (secondaryDrawer.getDisplayedChild() != getPrimaryChildIndex()) {
			secondaryDrawer.setDisplayedChild(getPrimaryChildIndex());
			secondaryDrawer.clearAnimation();
			// switch panes without the flip animation
			if (!showAnimation) {
				// Both the outgoing and the incoming child have their animations cleared, so the
				// change shows at once.
				secondaryDrawer.getChildAt(oldIndex).clearAnimation();
				secondaryDrawer.getChildAt(secondaryDrawer.getDisplayedChild()).clearAnimation();
			}
		}
	}

	@Override
	public boolean isShowingPane() {
		int displayedChildIndex = secondaryDrawer.getDisplayedChild();
		return displayedChildIndex == getPrimaryChildIndex()
				|| displayedChildIndex == getSecondaryChildIndex()
				|| displayedChildIndex == getTertiaryChildIndex();
	}
}
