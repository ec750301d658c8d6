package com.elralix.android.client.app.view;

import common.DeviceIdFormatter;
import common.InputValueFormatter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.elralix.android.client.app.AppContext;
import com.elralix.android.client.app.MapActivity;
import com.elralix.android.client.app.entity.tracker.GpsData;
import com.elralix.android.client.app.entity.tracker.MovementStatus;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;
import com.elralix.xgps.client.app.R;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Fills the tracker state panel with the label, last update time, GPS signal and speed or parking
 * line. The static helpers work on any TextView.
 */
public class TrackerStatePanelPresenter {
	@InjectView(R.id.trackerLabelText)
	protected TextView trackerLabel;
	@InjectView(R.id.trackerStatePanel)
	protected View trackerStatePanel;
	@InjectView(R.id.updatedTimeText)
	protected TextView updatedTimeText;
	@InjectView(R.id.gpsSignalLevelText)
	protected TextView gpsSignalLevelText;
	@InjectView(R.id.gpsSpeedText)
	protected TextView gpsSpeedText;
	private final AppContext appState;
	private final MapActivity activity;

	public TrackerStatePanelPresenter(MapActivity activity,  AppContext appState) {
		this.activity = activity;
		this.appState = appState;
	}

	public void showPanel() {
		trackerStatePanel.setVisibility(View.VISIBLE);
	}

	public void updateTracker(Integer trackerId) {
		// info is used without a null check.
		TrackerInfo info = appState.getTrackerInfo(trackerId);
		trackerLabel.setText(info.label);
		SourceState state = appState.getTrackerStates().get(trackerId);
		// With no state entry, the time, signal and speed texts keep their previous values.
		if (state != null) {
			GpsData gpsInfo = state.gps;
			setUpdatedTimeFromGps(gpsInfo, appState, updatedTimeText);
			setGpsSignalText(activity, appState, gpsInfo, gpsSignalLevelText);
			setSpeedText(state, activity, appState, gpsSpeedText);
		}
	}

	/**
	 * signalLevel must not be null, because it is unboxed for the comparisons. Levels are: above
	 * 80 is 4, 65 to 80 is 3, 35 to 64 is 2, 13 to 34 is 1, and 12 or less is 0.
	 */
	public static void setSignalLevel(Context ctx, TextView tv, Integer signalLevel) {
		tv.setVisibility(View.VISIBLE);
		tv.setText(DeviceIdFormatter.format(ctx, R.string.signal_level_desc, signalLevel));
		int iconId;
		if (signalLevel > 80)
			iconId = R.drawable.ic_level4;
		else if (signalLevel > 64)
			iconId = R.drawable.ic_level3;
		else if (signalLevel > 34)
			iconId = R.drawable.ic_level2;
		else if (signalLevel > 12)
			iconId = R.drawable.ic_level1;
		else
			iconId = R.drawable.ic_level0;
		tv.setCompoundDrawablesWithIntrinsicBounds(
                ctx.getResources().getDrawable(iconId),
				null, null, null);
	}

    /**
     * Form "Speed:ACTUAL_SPEED kph" or "Parking: PARKING_DURATION" string
     * and set it to TextView
     * @param state - {@link SourceState} for gpsSpeedText generation
     * @param ctx - application context
     * @param app - {@link AppContext} for speed and time relative formatting
     * @param tv - input TextView
     */
	@SuppressLint("SetTextI18n")
	public static void setSpeedText(SourceState state, Context ctx, AppContext app, TextView tv) {
		// With no GPS data the line is hidden.
		if (state.gps == null) {
			tv.setVisibility(View.GONE);
		} else if (state.movementStatus == MovementStatus.parked) {
			tv.setCompoundDrawablesWithIntrinsicBounds(
					ctx.getResources().getDrawable(R.drawable.ic_parking),
					null, null, null);

			Period parkingDuration = null;
			// Measured from the last track update to the app's current time. Days are not a field,
			// so they fold into hours, e.g. 2 days 3 h gives 51 h.
			if (state.actualTrackUpdate != null) {
				parkingDuration = new Period(
						state.actualTrackUpdate,
						app.getCurrentTime(),
						PeriodType.forFields(PERIOD_FIELDS));
			}
			// show parking duration only while connected and parked for at most 99 hours
			if (parkingDuration == null
					|| !state.connectionStatus.isConnected()
					|| parkingDuration.getHours() > 99) {
				tv.setText(ctx.getText(R.string.status_parked));
			} else {
				String parkingDurationStr = DeviceIdFormatter.format(ctx, parkingDuration);
				tv.setText(DeviceIdFormatter.format(ctx, R.string.status_parking_duration, parkingDurationStr));
			}
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(
					ctx.getResources().getDrawable(R.drawable.ic_velocity),
					null, null, null);
			// The non-breaking space keeps the number and unit together. With no user, a null
			// measurement system is passed.
			tv.setText(ctx.getText(R.string.speed_desc)
					+ ":"
					+ InputValueFormatter.formatSpeed(ctx,
					state.gps.speed,
					app.getUser() == null ? null : app.getUser().measurementSystem,
					"\u00A0"));
		}
	}

	public static void setGpsSignalText(Context ctx, AppContext app, GpsData gpsInfo, TextView tv) {
		if (gpsInfo == null) {
			tv.setVisibility(View.GONE);
			return;
		}
		Integer signalLevel = gpsInfo.signalLevel;
		if (signalLevel == null)
			tv.setVisibility(View.GONE);
		else {
			// An LBS fix shows the tower icon and "LBS ±distance"; a missing precision is shown as
			// 0.
			if (gpsInfo.gsmLbs == Boolean.TRUE) {
				tv.setVisibility(View.VISIBLE);
				tv.setCompoundDrawablesWithIntrinsicBounds(
						ctx.getResources().getDrawable(R.drawable.ic_signal_tower),
						null, null, null);
				double lbsPrecision = gpsInfo.precision == null ?
						0 : gpsInfo.precision;

				tv.setText("LBS \u00B1"
						+ InputValueFormatter.formatDistance(ctx,
						lbsPrecision,
						app.getUser() == null ? null :  app.getUser().measurementSystem));

			} else
				setSignalLevel(ctx, tv, signalLevel);
		}
	}

    /**
     * Shows the time span from the given time to now in
     * relative format appropriate for the particular locale.
     *
     * @param tv   target TextView
     * @param time base time to compare
     * @param now  current time
     */
	public static void setRelativeTime(TextView tv, DateTime time, DateTime now) {
		if (time == null || now == null) {
			tv.setText("");
		} else {
			long updatedMs = time.getMillis();
			long nowMs = now.getMillis();
            // now is clamped to no earlier than the update time, so a timestamp ahead of the clock
            // shows a zero span, not a future time.
            nowMs = Math.max(updatedMs, nowMs);
			CharSequence s = DateUtils.getRelativeTimeSpanString(updatedMs, nowMs, 0L, DateUtils.FORMAT_ABBREV_RELATIVE);
			tv.setText(s);
		}
	}

	public static void setUpdatedTime(AppContext app, TextView tv, DateTime time) {
		setRelativeTime(tv, time, app.getCurrentTime());
	}

	public static void setUpdatedTimeFromGps(GpsData gpsInfo, AppContext app, TextView tv) {
		// With no GPS data the time text is blanked.
		if (gpsInfo == null) {
			tv.setText("");
		} else {
            setUpdatedTime(app, tv, gpsInfo.updated);
		}
	}

	/**
	 * No days field, so long parking spans add up in hours; the 99 hour limit relies on this.
	 */
	private static final DurationFieldType[] PERIOD_FIELDS = {
			DurationFieldType.hours(),
			DurationFieldType.minutes(),
			DurationFieldType.seconds()};
}
